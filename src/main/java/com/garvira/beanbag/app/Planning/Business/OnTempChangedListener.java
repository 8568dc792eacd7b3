/*
 * Callback taking an index, new temperature and reference value; returns whether it was accepted.
 */
package com.garvira.beanbag.app.Planning.Business;

import java.io.Serializable;

public interface OnTempChangedListener extends Serializable{
    public boolean onTempChanged(int index, int tempValue,int referenceValue);
}
