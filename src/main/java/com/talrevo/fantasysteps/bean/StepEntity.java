/*
 * Holds one day's step count, keyed by a TimeUtil.getCurrentDate string; only the count can change
 * after construction.
 */
package com.talrevo.fantasysteps.bean;

/**
 * 一天的步数记录：日期（TimeUtil.getCurrentDate 的格式）和当天的步数
 */
public class StepEntity {
	private String curDate;
	private int steps;

	public StepEntity(String curDate, int steps) {
		this.curDate = curDate;
		this.steps = steps;
	}

	public String getCurDate() {
		return curDate;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
