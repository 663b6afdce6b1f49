/*
 * Describes one file or folder entry with display fields and chooses its icon. Folders get the
 * folder drawable; other entries go through an image check delegated to FileUtil and then a match
 * on the extension.
 */
package com.ixbenex.cloudphone.model;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.FileUtil;

public class FileInfo {
	public String localPathString;
	public String msgString;
	public String dateString;
	public String Name;
	public long Size;
	public long date;
	public String Path;
	public boolean IsDirectory = false;
	public int FileCount = 0;
	public int FolderCount = 0;
	public String remainingday;
	public String fromUser;
	public String fromUserId;
	public int status;
	public boolean isChecked=false;
	
	public int getIconResourceId() {
		return IsDirectory ? R.drawable.floder_icon
				: getIconResource(this.Path);
	}
	
	/**
	 * 获取文件Icon图标
	 * 
	 * @param filePath
	 * @return
	 */
	public static int getIconResource(String filePath) {
		
		// 图片
		if(FileUtil.isPicture(filePath, ""))
		{
			return R.drawable.image_icon;
		}

		// Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
		// is compared: "notes" falls through to the unknown icon, while "Report.PDF" yields "pdf"
		// and the PDF icon.
		String tmpName=filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

		if ("apk".equals(tmpName.toLowerCase())) {
			return R.drawable.apk_icon;
		} else if ("doc".equals(tmpName.toLowerCase())
				|| "docx".equals(tmpName.toLowerCase())) {
			return R.drawable.doc_icon;
		} else if ("pdf".equals(tmpName.toLowerCase())) {
			return R.drawable.pdf_icon;
		} else if ("rar".equals(tmpName.toLowerCase())) {
			return R.drawable.rar_icon;
		} else if ("txt".equals(tmpName.toLowerCase())) {
			return R.drawable.txt_icon;
		} else if ("xls".equals(tmpName.toLowerCase())
				|| "xlsx".equals(tmpName.toLowerCase())) {
			return R.drawable.xlsx_icon;
		} else if ("ppt".equals(tmpName.toLowerCase())
				|| "pptx".equals(tmpName.toLowerCase())) {
			return R.drawable.ppt_icon;
		}
		
		// Reached for any extension not listed above, including a path whose last dot sits in a
		// folder name, such as "a.b/readme".
		return R.drawable.unknow_icon;
	}
}
