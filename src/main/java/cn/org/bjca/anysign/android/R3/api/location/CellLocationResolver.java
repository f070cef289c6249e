/*
 * Reads the phone's current cell once and turns it into a Location. That Location is passed to the
 * owner's listener and stored as owner.lastLocation only when owner.isBetterLocation prefers it. A
 * CDMA cell carries its own base-station coordinates. Any other cell is treated as GSM: its cell
 * id, area code and operator codes are posted as JSON to a web lookup service, whose reply
 * supplies latitude, longitude, accuracy and address. Every failure, from a missing cell to a
 * network error or a malformed reply, ends in the catch at the bottom with only a stack trace, so
 * the owner hears nothing. The GSM path does blocking network I/O on whichever thread runs it.
 */
package cn.org.bjca.anysign.android.R3.api.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

final class CellLocationResolver implements Runnable
{

 private final Context context;

 private LocationManager owner;

 CellLocationResolver(LocationManager owner, Context context)
 {
   this.owner = owner;
   this.context = context;
 }

 public final void run()
 {
     try
     {
         // A null cell location means nothing is reported.
         TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
         CellLocation celllocation = telephonymanager.getCellLocation();
         if (celllocation == null) {
             return;
         }
         if ((celllocation instanceof CdmaCellLocation)){
             CdmaCellLocation cdmacelllocation = (CdmaCellLocation)telephonymanager.getCellLocation();
             Location location = new Location("lbs");
             int latitude = cdmacelllocation.getBaseStationLatitude();
             int longitude;
             Bundle bundle;
             // Integer.MAX_VALUE marks an unknown coordinate, and one unknown value gives no
             // result. For example, a latitude of 576000 divided by 14400 gives 40.0 degrees.
             if (latitude != Integer.MAX_VALUE) {
                 // The base station reports quarter seconds of arc: 14400 make one degree.
                 location.setLatitude(latitude / 14400.0);
                 longitude = cdmacelllocation.getBaseStationLongitude();
                 if (longitude != Integer.MAX_VALUE) {
                     location.setLongitude(longitude / 14400.0);
                     bundle = new Bundle();
                     // The "address" extra holds the cell's toString text, not a street address.
                     bundle.putString("address", cdmacelllocation.toString());
                     location.setExtras(bundle);
                     if (owner.isBetterLocation(location, owner.lastLocation)) {
                         owner.listener.onLocationChanged(location);
                         owner.lastLocation = location;
                     }
                 }
             }
         }
         else{
             // Any cell that is not CDMA is cast to GSM. Another subclass would throw and land in
             // the catch below.
             GsmCellLocation gsmcelllocation = (GsmCellLocation)celllocation;
             int cid = gsmcelllocation.getCid();
             int lac = gsmcelllocation.getLac();
             // The operator string is split into three digits of country code, then two digits of
             // network code, e.g. "46001" gives 460 and 1. A string shorter than five characters
             // throws.
             int mcc = Integer.valueOf(telephonymanager.getNetworkOperator().substring(0, 3)).intValue();
             int mnc = Integer.valueOf(telephonymanager.getNetworkOperator().substring(3, 5)).intValue();
             JSONObject request = new JSONObject();
             request.put("version", "1.1.0");
             request.put("host", "maps.google.com");
             request.put("request_address", true);
             String address_language;
             // Country code 460 selects zh_CN address text; every other code gets en_US.
             if (mcc == 460)
                 address_language = "zh_CN";
             else
                 address_language = "en_US";
             request.put("address_language", address_language);
             // The request lists exactly one tower, the serving cell.
             JSONArray jsonarray = new JSONArray();

             JSONObject cellTower = new JSONObject();
             cellTower.put("cell_id", cid);
             cellTower.put("location_area_code", lac);
             cellTower.put("mobile_country_code", mcc);
             cellTower.put("mobile_network_code", mnc);
             jsonarray.put(cellTower);
             request.put("cell_towers", jsonarray);

             DefaultHttpClient httpHttpClient = new DefaultHttpClient();
             // A non-empty "msales.server" system property replaces the scheme and host of the
             // default URL and keeps its path. A missing or empty property uses the default
             // unchanged.
             String server = System.getProperty("msales.server");
             HttpPost httppost = new HttpPost(server == null || server.length() == 0 ? "https://www.minigps.net/minigps/map/google/location" : "https://www.minigps.net/minigps/map/google/location".replaceFirst("^https?://[^/]+", server));
             StringEntity stringentity = new StringEntity(request.toString());
             httppost.setEntity(stringentity);
             // Waits up to 30 seconds to connect and up to 60 seconds for data.
             httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
             httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

             HttpResponse httpresponse = httpHttpClient.execute(httppost);
             // Any status other than 200 is dropped without a callback.
             if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                 BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
                 StringBuffer stringbuffer = new StringBuffer();

                 String s;
                 // Lines are joined with no separator, which leaves the JSON text intact.
                 for (s = bufferedreader.readLine(); s != null; s = bufferedreader.readLine())
                     stringbuffer.append(s);
                 JSONObject reply = new JSONObject(stringbuffer.toString());
                 // The reply must hold a "location" object with latitude, longitude, accuracy and
                 // an "address" object. A missing key throws and is caught below.
                 JSONObject resultjson = reply.getJSONObject("location");
                 double latitude = resultjson.getDouble("latitude");
                 double longitude = resultjson.getDouble("longitude");
                 Location resultlocation = new Location("lbs");
                 resultlocation.setLatitude(latitude);
                 resultlocation.setLongitude(longitude);
                 double accuracy = resultjson.getDouble("accuracy");
                 resultlocation.setAccuracy((float) accuracy);
                 Bundle resultbundle = new Bundle();
                 // The nested address object is stored as its JSON text.
                 String addressJson = resultjson.getJSONObject("address").toString();
                 resultbundle.putString("address", addressJson);
                 resultlocation.setExtras(resultbundle);
                 if (owner.isBetterLocation(resultlocation, owner.lastLocation)) {
                     owner.listener.onLocationChanged(resultlocation);
                     owner.lastLocation = resultlocation;
                 }
             }
         }
     }
     catch (Exception exception)
     {
         // All failures end here, and the owner's listener is not called.
         exception.printStackTrace();
     }

 }
}
