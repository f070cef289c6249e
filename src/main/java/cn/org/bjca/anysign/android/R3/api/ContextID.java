/*
 * Sorts integer content IDs into categories by numeric range. Most categories own a ten-wide base
 * range and a hundred-wide extended range, such as 20–29 and 200–299 for single signatures. Every
 * check is a pure static test, and isAttachment and isEvidence are built from the public and
 * private evidence checks.
 */
package cn.org.bjca.anysign.android.R3.api;

public class ContextID
{
	public static final int SIGNATURE_SINGLE_ = 20;

	public static final int SIGNATURE_MASS_ = 30;

	/** XML/json/Form表单 */
	public static final int FORMDATA_XML  = 10;
	public static final int FORMDATA_HTML = 11;
	public static final int FORMDATA_PDF  = 12;
	public static final int FORMDATA_JSON = 13;
	public static final int FORMDATA_PRESERVED = 19;
	/** 附件（其他） */
	public static final int ATTACHMENT_   = 50;
	

	/** 公证B类附件 */
	public static final int PRIVATE_ATTACHMENT_START = 70;
	public static final int PRIVATE_ATTACHMENT_END = 79;
		
	
	/**
	 * 判断是否为表单数据
	 * 
	 * @param contectID
	 * @return 是：true 
	 * 		  否：false
	 */
	public static final boolean isTemplateTypeID(int contectID) {
		// Form data covers 10 through 19 inclusive; for example 12 passes and 20 does not.
		return FORMDATA_XML <= contectID && FORMDATA_PRESERVED >= contectID;
	}

	
	/**
	 * 判断是否为附件数据
	 * 
	 * @param contectID
	 * @return 是：true
	 * 		  否：false
	 */
	public static final boolean isAttachment(int contectID) {
		// Attachments are 50–59, 500–599 and every public evidence ID, so 65 counts as an
		// attachment while private evidence such as 72 does not.
		return (    (ATTACHMENT_ <= contectID && contectID <= ATTACHMENT_ + 9) 
				 || (500 <= contectID && contectID <=  500 + 99) 
				 || isPubEvidence(contectID)
				 );
	}



    /**
     * 判断是否为公证对象
     * @param contactID
     * @return
     */
    public static final boolean isEvidence(int contactID) {
        return isPriEvidence(contactID) || isPubEvidence(contactID);
    }


    /**
     * 判断是否为公共数据
     * @param contactID
     * @return
     */
    public static final boolean isPubEvidence(int contactID) {
        // The upper bounds are exclusive, so public evidence is 60–69 and 600–699, and 70 falls to
        // private evidence.
        return ((60 <= contactID && contactID < PRIVATE_ATTACHMENT_START) 
                || (600 <= contactID && contactID < 700));
    }


    /**
     * 判断是否为个人隐私数据
     * @param contactID
     * @return
     */
    public static final boolean isPriEvidence(int contactID) {
        // PRIVATE_ATTACHMENT_END + 1 makes 79 inclusive, giving 70–79 and 700–799.
        return ((PRIVATE_ATTACHMENT_START <= contactID && contactID < PRIVATE_ATTACHMENT_END + 1) 
                || (700 <= contactID && contactID < 700 + 100)); 
    }



	/**
	 * 判断是否为非文档类输入(individual input)
	 * 
	 * @param type
	 * @return 是：true
	 * 		  否：false
	 */
	public static boolean isSingleInput(int type) {
		return (SIGNATURE_SINGLE_ <= type && type <= SIGNATURE_SINGLE_ + 9) || (200 <= type && type <= 200 + 99);
	}

	
	/**
	 * 判断是否为文档类输入(mass input)
	 * 
	 * @param type
	 * @return 是：true
	 * 		  否：false
	 */
	public static boolean isMassInput(int type) {
		return (SIGNATURE_MASS_ <= type && type <= SIGNATURE_MASS_ + 9) || (300 <= type && type <= 300 + 99);
	}

	
	/**
	 * 判断是否为录入类输入
	 * 
	 * @param type
	 * @return 是：true
	 * 		  否：false
	 */
	public static boolean isDataInput(int type) {
		// Uses the same first two ranges as isAttachment, 50–59 and 500–599, but leaves out public
		// evidence IDs.
		return (ATTACHMENT_ <= type && type < (ATTACHMENT_ + 10)) || (500 <= type && type <= 500 + 99);
	}

}
