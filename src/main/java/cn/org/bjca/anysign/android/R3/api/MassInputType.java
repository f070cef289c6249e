package cn.org.bjca.anysign.android.R3.api;

/**
 * Layout modes for mass, document-type input.
 */
public enum MassInputType
{
	/** 可滚动模式 */
	Scrollable,
	/** 常规模式 */
	Normal,
	/** 双屏模式 */
	TwoScreen,
	/** 白板模式 */
	WhiteBoard;
}
