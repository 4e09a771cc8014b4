/*
 * Click callback delivering either a numeric id or an image file.
 */
package com.ralsanor.photos.customview;

import java.io.File;

public interface OnItemClickListner{
    public void onItemClick(int id);
    public void onItemClick(File imagePath);
}
