// Stand-in for the AigeStudio DatePicker library's pick mode, a library not served here.
package cn.aigestudio.datepicker.cons;

/** How the picker picks: SINGLE reports one date as soon as it is tapped. */
public enum DPMode {
	SINGLE
}
