/*
 * Downloads the file named in a JSON request and hands it to another app for viewing.
 * preViewFileViewWithDic takes the extension from the request's filePath and creates an empty
 * "test.<ext>" in the download folder. update then downloads into that same name on a ThreadPool
 * worker; when the downloader returns "end" it calls Path.shareDownload and openFile. Failures
 * show long toasts posted to the main looper, because this work runs off the UI thread.
 */
package com.n22.android.plug;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.thread.SafeThread;
import com.android.thread.ThreadPool;
import com.n22.android.util.FileDownLoader;
import com.n22.android.util.IntentOpenFile;
import com.n22.android.util.JsonUtil;
import com.n22.android.util.Path;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.cordova.CallbackContext;

public class  MAPreviewFileView{
	
	private void preViewFileViewWithDic(CallbackContext callbackContext, Context activity, String requestData) {
		
		System.out.println(requestData);
		Map<String,Object> request = (Map<String, Object>) JsonUtil.jsonToObject(requestData,Map.class);
		String fileSuffix  = ((String) request.get("filePath")).substring(((String) request.get("filePath")).lastIndexOf(".")+1,((String) request.get("filePath")).length()).toLowerCase();
		// The placeholder and the download share the name "test.<suffix>", so every preview of one
		// type targets the same path.
		toApplyfor(activity,"test."+fileSuffix);
		update((String) request.get("filePath"), "test."+fileSuffix , activity);
		
		
	}
	
	public void openFile(Context context ,String fileName){
		// Launches only when the path exists. Any exception from building or starting the intent
		// shows the toast asking the user to install an app that can open the file.
		if (new File(fileName).exists()) {  
            try {  
                Intent intent = IntentOpenFile.openFile(fileName);  
                //跳转到下一页面  
                context.startActivity(intent);  
            } catch (Exception e) {  
            	System.out.println(e);
 	            System.out.println("请先安装可以打开文件的软件");      
 	            // Posted through a main-looper Handler because openFile is also reached from the
 	            // download worker in update.
 	            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "请先安装可以打开文件的软件",Toast.LENGTH_LONG).show());

            }  
        } else {  
        	System.out.println("文件不存在");     
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "文件不存在",Toast.LENGTH_LONG).show());
        }  
	}

	
	
	
	
	
	/**
	 * Returns null at once. The download and opening happen later on a pool thread, and their
	 * outcome is reported only by toasts.
	 */
	String update(String urlStr, String filename, Context activity) {
		ThreadPool.excute(new SafeThread(urlStr){
			@Override
			public void deal() {
				FileDownLoader fdl = new FileDownLoader();
				fdl.setContext(activity);
				String result;
				try {
					result = fdl.downloadFile(urlStr, Path.getRootPath()+"download/", filename);
					// Only the exact result "end" counts as success; any other string shows the
					// download-error toast.
					if (result.equals("end")) {
						System.out.println("下载完成");
						try {
							Path.shareDownload(activity, Path.getRootPath() + "download/" + filename);
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						
						openFile(activity,Path.getRootPath()+"download/"+filename);
					} else {
						System.out.println("下载程序异常1");
						new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity,"下载程序异常",Toast.LENGTH_LONG).show());
					}
				} catch (Exception e1) {
					System.out.println("下载程序异常");
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity,"下载程序异常",Toast.LENGTH_LONG).show());
					e1.printStackTrace();
				}
			}
		});		
		return null;
	}
	/**
	 * Creates the empty file at download/<fileName> and shares it only when it is absent. An
	 * existing file is just logged.
	 */
	private void toApplyfor(Context activity,String fileName) {
		File file = new File(Path.getRootPath() + "download/"+fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
				try {
					Path.shareDownload(activity, file.getPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			System.out.println("已存在");
		}
		
	}

}
