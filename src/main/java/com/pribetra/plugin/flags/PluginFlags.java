/*
 * Holds six independent boolean switches, each read and written only through its own getter and
 * setter; no method reads or changes more than one flag, and no field is volatile or locked.
 */
package com.pribetra.plugin.flags;

public class PluginFlags {

	/**
	 * Each flag starts false, the Java default, until its setter is called.
	 */
	private boolean firstFlag;
	private boolean secondFlag;
	private boolean thirdFlag;
	private boolean fourthFlag;
	private boolean fifthFlag;
	private boolean sixthFlag;

	public void setFirstFlag(boolean set) {
		firstFlag=set;
	}

	public boolean getFirstFlag() {
		return firstFlag;
	}

	public void setSecondFlag(boolean set) {
		secondFlag=set;
	}

	public boolean getSecondFlag() {
		return secondFlag;
	}

	public void setThirdFlag(boolean set) {
		thirdFlag=set;
	}

	public boolean getThirdFlag() {
		return thirdFlag;
	}

	public void setFourthFlag(boolean set) {
		fourthFlag=set;
	}

	public boolean getFourthFlag() {
		return fourthFlag;
	}

	public void setFifthFlag(boolean set) {
		fifthFlag=set;
	}

	public boolean getFifthFlag() {
		return fifthFlag;
	}

	public void setSixthFlag(boolean set) {
		sixthFlag=set;
	}

	public boolean getSixthFlag() {
		return sixthFlag;
	}
}
