/*
 * Keeps an ordered list of templates; while the locked flag is set, additions and clearing are
 * logged and ignored.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.util.Log;

import java.util.ArrayList;

/**
 * 锁定后（SignatureAPI.setTemplates()之后）不能再修改列表内容。
 */
@Deprecated
public class TemplateList {
	private boolean locked = false;
	private ArrayList<Template> templates = new ArrayList<Template>();
	
	private void lock() {
		locked = true;
	}

	private void unlock() {
		locked = false;
	}
	
	public void addTemplate(Template template) {
		if(locked) {
			Log.w("AnySignLogger", "Template.addTemplate() : can not modify list's content after SignatureAPI.setTemplates() , ignored adding.");
			return;
		}
		// Null templates are never stored, so getTemplateAt returns null only for an out-of-range
		// index.
		if(template != null) {
			templates.add(template);
		} else {
			Log.w("AnySignLogger", "Template.addTemplate() : parameter template could not be null, ignored adding.");
		}
	}
	
	public void clear() {
		if(locked) {
			Log.w("AnySignLogger", "Template.clear() : can not modify list's content after SignatureAPI.setTemplates() , ignored clearing.");
			return;
		}
		templates.clear();
	}
	
	public int getSize() {
		return templates.size();
	}
	
	public Template getTemplateAt(int index) {
		int size = templates.size();
		// Valid indices run from 0 to size - 1; with two templates, index 2 logs a warning and
		// yields null.
		if(index >= 0 && index < size) {
			return templates.get(index);
		} else {
			Log.w("AnySignLogger", "Template.getTemplateAt() : parameter index should be at [0,TemplateList.getSize()-1].");
			return null;
		}
	}
}
