/*
 * Reads the raw template resource into a byte array, wraps it as an HTML form-data template and
 * installs it as the only entry of a new template list on the activity's signature API. The API
 * must first be created by CreateSignatureClickListener. Read, context-id and data-format errors
 * are only printed, and the API keeps its earlier templates.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.View;

import cn.org.bjca.anysign.android.R3.api.exceptions.DataFormErrorException;
import cn.org.bjca.anysign.android.R3.api.exceptions.WrongContextIdException;

import com.example.tpns.R;

import java.io.IOException;
import java.io.InputStream;

final class LoadTemplateClickListener implements View.OnClickListener{
	private SampleActivity activity;
	LoadTemplateClickListener(SampleActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
		InputStream resourceStream = activity.getResources().openRawResource(R.raw.template);
		try {
			byte[] templateData = new byte[resourceStream.available()];
			resourceStream.read(templateData);
			Template template = new Template(ContextID.FORMDATA_HTML, templateData, "1130");
			TemplateList templateList = new TemplateList();
			templateList.addTemplate(template);
			
			activity.signatureApi.setTemplates(templateList);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WrongContextIdException e) {
			e.printStackTrace();
		} catch (DataFormErrorException e) {
			e.printStackTrace();
		}

	}
}
