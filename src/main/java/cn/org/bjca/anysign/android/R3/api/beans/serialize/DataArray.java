/*
 * Declares an exposed list of DataObj items, in a field named dataObjs, for Gson output.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.DataObj;

import java.util.ArrayList;

public class DataArray {
	@Expose
	private ArrayList<DataObj> dataObjs;
	
	public DataArray(ArrayList<DataObj> dataObjs){
		
	}
}
