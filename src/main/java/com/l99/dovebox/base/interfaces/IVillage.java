package com.l99.dovebox.base.interfaces;

/**
 * Location contract giving string coordinates, a long id, a name, an address and a category image.
 */
public interface IVillage {
	 public String getLat();
	 public String getLng();
	 public long getId();
	 public String getName();
	 public String getAddress();
	 public String getCatImage();
}
