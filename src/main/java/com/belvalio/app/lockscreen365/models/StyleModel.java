/*
 * Plain holder of seven integer image values, set together by the seven-argument constructor or
 * one at a time through matching getters and setters.
 */
package com.belvalio.app.lockscreen365.models;

public class StyleModel {

	/**
	 * Leaves all seven fields at zero until a setter is called.
	 */
	public StyleModel() {
	}

	public StyleModel(int _rsImg1, int _rsImg2, int _rsImg3, int _rsImg4,int _rsImg5, int _rsImg6, int _rsImg7) {
		this.rsImg1 = _rsImg1;
		this.rsImg2 = _rsImg2;
		this.rsImg3 = _rsImg3;
		this.rsImg4 = _rsImg4;
		this.rsImg5 = _rsImg5;
		this.rsImg6 = _rsImg6;
		this.rsImg7 = _rsImg7;
	}

	/**
	 * Fields are package-private, so classes in the models package can read and write them without
	 * the accessors.
	 */
	int rsImg1, rsImg2, rsImg3, rsImg4, rsImg5, rsImg6, rsImg7;

	public int getRsImg1() {
		return rsImg1;
	}

	public void setRsImg1(int rsImg) {
		this.rsImg1 = rsImg;
	}

	public int getRsImg2() {
		return rsImg2;
	}

	public void setRsImg2(int rsImg2) {
		this.rsImg2 = rsImg2;
	}
	
	public int getRsImg3() {
		return rsImg3;
	}

	public void setRsImg3(int rsImg3) {
		this.rsImg3 = rsImg3;
	}

	public int getRsImg4() {
		return rsImg4;
	}

	public void setRsImg4(int rsImg4) {
		this.rsImg4 = rsImg4;
	}
	
	public int getRsImg5() {
		return rsImg5;
	}

	public void setRsImg5(int rsImg5) {
		this.rsImg5 = rsImg5;
	}

	public int getRsImg6() {
		return rsImg6;
	}

	public void setRsImg6(int rsImg6) {
		this.rsImg6 = rsImg6;
	}

	public int getRsImg7() {
		return rsImg7;
	}

	public void setRsImg7(int rsImg7) {
		this.rsImg7 = rsImg7;
	}

}
