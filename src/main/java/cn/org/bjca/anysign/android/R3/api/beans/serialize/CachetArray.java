/*
 * Declares an exposed list of CachetObj items, in a field named cachets, for Gson output.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.CachetObj;

import java.util.ArrayList;

public class CachetArray {
	@Expose
	private ArrayList<CachetObj> cachets;
	
	public CachetArray(ArrayList<CachetObj> cachets){
		
	}
}
