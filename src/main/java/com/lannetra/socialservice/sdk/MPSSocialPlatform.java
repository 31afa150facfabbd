/*
 * Holds one platform's image URL, display name and numeric type as filled in by the parser; unset
 * fields stay null or 0.
 */
package com.lannetra.socialservice.sdk;

public class MPSSocialPlatform {


	private String image_url;
	private String platname;
	private int type;
	

	public void setImageUrl(String url) {
		image_url = url;
	}
	
	public String getImageUrl() {
		return image_url;
	}
	
	public void setPlatName(String name){
		this.platname = name;
	}
	
	public String getPlatName(){
		return platname;
	}
	
	public void setType(int type){
		this.type=type;
	}
	
	public int getType(){
		return type;
	}


}
