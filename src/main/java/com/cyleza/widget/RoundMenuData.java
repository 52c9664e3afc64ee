package com.cyleza.widget;

/**
 * Plain mutable holder with no validation: each setter stores its argument as given and each
 * getter returns it unchanged.
 */
public class RoundMenuData {
	private String name;// 文字
	/**
	 * The explicit zero matches the int default, so an unset id reads as 0.
	 */
	private int id = 0;

	/**
	 * Pairs with yDataStr as one point, and the two end fields form a second; all four read 0
	 * until set.
	 */
	private float xDataStr;// 开始位置
	private float yDataStr;

	private float xDataEnd;// 最终位置
	private float yDataEnd;

	private int type;// 判断类型

	private int is007;

	public int getIs007() {
		return is007;
	}

	public void setIs007(int is007) {
		this.is007 = is007;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * A null name is stored as is and returned by getName.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public float getxDataStr() {
		return xDataStr;
	}

	public void setxDataStr(float xDataStr) {
		this.xDataStr = xDataStr;
	}

	public float getyDataStr() {
		return yDataStr;
	}

	public void setyDataStr(float yDataStr) {
		this.yDataStr = yDataStr;
	}

	public float getxDataEnd() {
		return xDataEnd;
	}

	public void setxDataEnd(float xDataEnd) {
		this.xDataEnd = xDataEnd;
	}

	public float getyDataEnd() {
		return yDataEnd;
	}

	public void setyDataEnd(float yDataEnd) {
		this.yDataEnd = yDataEnd;
	}

}
