package com.cyleza.eventtype;

/**
 * EventBus 事件：让 MainTabActivity 切换到第 type 个标签（notType 为 0 时），
 * 或开关侧滑菜单（drawerMenu）、刷新标签栏（showMainActTab）。
 */
public class MainActTabType {
	private boolean drawerMenu;// 是否开关侧滑菜单
	private int notType;// 0 表示切换标签
	private int type;// 要切换到的标签序号
	private int showMainActTab;// 大于 0 时刷新标签栏

	/**
	 * Only type can be set, and drawerMenu, notType and showMainActTab stay false or 0, so every
	 * event asks for a tab switch.
	 */
	public MainActTabType(int type) {
		this.type = type;
	}

	public boolean isDrawerMenu() {
		return drawerMenu;
	}

	public int getNotType() {
		return notType;
	}

	public int getType() {
		return type;
	}

	public int getShowMainActTab() {
		return showMainActTab;
	}
}
