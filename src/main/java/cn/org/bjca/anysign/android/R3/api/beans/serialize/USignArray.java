/*
 * Declares an exposed list of SignatureObj items, in a field named signatures, for Gson output.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize;

import com.google.gson.annotations.Expose;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;

import java.util.ArrayList;

public class USignArray {
	@Expose
	private ArrayList<SignatureObj> signatures;
	
	public USignArray(ArrayList<SignatureObj> signatures){
		
	}
}
