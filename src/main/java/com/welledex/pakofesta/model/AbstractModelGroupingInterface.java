/*
 * Declares the accessors of a grouping-style model: id, name, display order, icon file name and
 * three nullable Integer tint channels, with getTintColor returning a primitive int.
 */
package com.welledex.pakofesta.model;

public interface AbstractModelGroupingInterface {

	Long getId();
	
	void setId(Long id);
	
	String getName();
	
	void setName(String name);
	
	Integer getDisplayOrder();
	
	void setDisplayOrder(Integer order);
	
	String getIconImageFileName();
	
	void setIconImageFileName(String iconImgFile);
	
	Integer getTintRed();
	
	void setTintRed(Integer r);
	
	Integer getTintGreen();
	
	void setTintGreen(Integer g);
	
	Integer getTintBlue();
	
	void setTintBlue(Integer b);
	
	int getTintColor();
}
