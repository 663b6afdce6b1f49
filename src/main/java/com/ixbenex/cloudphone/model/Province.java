package com.ixbenex.cloudphone.model;

/**
 * 省份: name, province code and the pinyin that the province list is sorted by.
 */
public class Province {

	private String province;
	private String provinceCode;
	private String provincePinYin;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvincePinYin() {
		return provincePinYin;
	}

	public void setProvincePinYin(String provincePinYin) {
		this.provincePinYin = provincePinYin;
	}
}
