/*
 * Names three ways a page can be reached; only the constants are defined here.
 */
package unnamed;

/**
 * 页面跳转标识
 */
public class JumpFlags {

	public enum JumpType {
		From_GetData_Type, From_Jump_Activity_Type, From_Jump_Activity_Type_And_Cancel_ReturnMain_Type
	}
}
