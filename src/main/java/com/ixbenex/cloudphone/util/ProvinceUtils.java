/*
 * Provides a province list built once from a fixed table of Chinese name, numeric code and pinyin
 * name. The list is sorted by the pinyin column and kept in a static field for reuse.
 */
package com.ixbenex.cloudphone.util;

import com.ixbenex.cloudphone.model.Province;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProvinceUtils {

	/**
	 * Filled by the first getProvinces call and returned directly afterwards. Callers therefore
	 * share one list, and a change made by one caller is seen by later calls.
	 */
	private static ArrayList<Province> provinces=new ArrayList<Province>();
	private static String[][] proviceNameData = {
			{"安徽","34","Anhui"},
			{"重庆","50","Chongqing"}, 
			{"福建","35","Fujian"},
			{"北京","11","Beijing"}, 
			{"甘肃","62","Gansu"},
			{"广东","44","Guangdong"},
			{"广西","45","Guangxi"},
			{"贵州","52","Guizhou"},
			{"海南","46","Hainan"},
			{"河北","13","Hebei"},
			{"黑龙江","23","Heilongjiang"},
			{"河南","41","Henan"},
			{"湖北","42","Hubei"},
			{"湖南","43","Hunan"},
			{"江苏","32","Jiangsu"},
			{"江西","36","Jiangxi"},
			{"吉林","22","Jilin"},
			{"辽宁","21","Liaoning"},
			{"内蒙古","15","Neimenggu"},
			{"宁夏","64","Ningxia"},
			{"青海","63","Qinghai"},
			{"山东","37","Shandong"},
			{"上海","31","Shanghai"},
			{"山西","14","Shanxi(Taiyuan)"},
			{"陕西","61","Shanxi"},
			{"四川","51","Sichuan"},
			{"天津","12","Tianjin"},
			{"西藏","54","Xizang"},
			{"新疆","65","Xinjiang"},
			{"云南","53","Yunnan"},
			{"浙江","33","Zhejiang"},
			{"台湾","71","Taiwan"},
			{"香港","81","Xianggang"},
			{"澳门","82","Aomen"}
	};
	/** 
	 * Used to sort provinces by pinyin. 
	 */  
	private static final Comparator<Province> sDisplayNameComparator = new Comparator<Province>() {
		// Collator.getInstance() uses the default locale's rules on the pinyin strings. For
		// example, "Anhui" sorts before "Aomen", and "Beijing" moves ahead of "Chongqing" even
		// though the table lists Chongqing first.
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Province lhs, Province rhs) {
			String pinyin1 = lhs.getProvincePinYin();
			String pinyin2 = rhs.getProvincePinYin();		
			return collator.compare(pinyin1, pinyin2);
		}
	};

	public static ArrayList getProvinces(){
		// A non-empty list means it was already built, so the table is read only once.
		if(provinces.size()>0){
			return provinces;
		}else{
			for (int i = 0; i < proviceNameData.length; i++) {
				Province province=new Province();
				province.setProvince(proviceNameData[i][0]);
				province.setProvinceCode(proviceNameData[i][1]);
				province.setProvincePinYin(proviceNameData[i][2]);
				provinces.add(province);
			}
			Collections.sort(provinces, sDisplayNameComparator);
			return provinces;					
		}

	}

}
