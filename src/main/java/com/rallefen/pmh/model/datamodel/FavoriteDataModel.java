/*
 * Holds a coupon the user has collected as a favorite. It extends CouponDataModel with the user,
 * the area, the verification status and dates. It also adds table and column name constants for
 * local storage. Equality requires an identical, non-zero verification status and a matching
 * verify code, on top of the same coupon ID. copy() duplicates an instance by reflection, and
 * indexOf finds a coupon by ID in a list.
 */
package com.rallefen.pmh.model.datamodel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;

import unnamed.LogUtil;

/**
 * CouponId and VerifyCode, used by equals and indexOf, are not declared here and come from
 * CouponDataModel or above.
 */
public class FavoriteDataModel extends CouponDataModel {
    public static final String TAG = "FavoriteModel";

    public static final int COLLECT_STATUS_NO  = 0;
    public static final int COLLECT_STATUS_YES = 1;
    
    public static final int VERIFY_STATUS_NO_VERIFY = 0;
    public static final int VERIFY_STATUS_USED = 1;
    public static final int VERIFY_STATUS_NOT_USE = 2;
    public static final int Coupon_StatusCode     = 1;
    public static final String Table = "favorite_data_model";
    public static final String Column_CouponID = "coupon_id";
    public static final String Column_UserID = "user_id";
    public static final String Column_CollectCity = "collect_city";
    public static final String Column_VerifyFlag = "verify_flag";
    public static final String Column_VerifyCode = "verify_code";
    

    public String UserID;
    public String UserAccount;
    public Integer VerifyStatus;
    public String AreaName;
    public Date CreatedOn;
    public String UsedDate;
    
    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof FavoriteDataModel)){
            return false;
        }else{
            FavoriteDataModel data = (FavoriteDataModel) o;
            try{
                // A coupon that is still unverified (status 0) never equals anything, not even
                // itself, so such records always compare unequal.
                if(data.CouponId.equals(this.CouponId) && data.VerifyStatus == this.VerifyStatus && (data.VerifyStatus != VERIFY_STATUS_NO_VERIFY)){
                    // Reached only after IDs and status agree, so the verify code is the final
                    // deciding field.
                    return data.VerifyCode.equals(this.VerifyCode);
                }else{
                    return false;
                }
            }catch(Exception e){
                return false;
            }
        }
    }
    
    /**
     * Returns a new instance carrying this object's non-null field values, or null only if
     * reflection yields no field array; the copy is shallow, so references are shared.
     */
    public FavoriteDataModel copy(){
        FavoriteDataModel result = new FavoriteDataModel();
        // getDeclaredFields on the runtime class excludes inherited fields, so values declared in
        // CouponDataModel are not copied.
        Field[] fields = this.getClass().getDeclaredFields();
        if(fields == null){
            LogUtil.logErrorWithToast(TAG, "no fields in this class ??", false);
            result = null;
        }else{
            for(Field field : fields){
                // Fields whose name starts with "_id" are treated as the primary key and left
                // unset, so the copy can be stored as a new row.
                if(field.getName().startsWith("_id")){
                    //skip primary key
                    continue;
                }
                // Static fields are the shared constants above, and final fields cannot be
                // assigned, so both are skipped.
                if (Modifier.isStatic(field.getModifiers())
                        || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                try {
                    Object value = field.get(this);
                    // Null values are skipped, so the copy keeps its own default for those fields.
                    if(value != null){
                        field.set(result, field.get(this));
                    }
                } catch (IllegalArgumentException e) {
                    LogUtil.logErrorWithToast(TAG, "Error: " + e.getMessage() + "  Class : " + TAG, false);
                } catch (IllegalAccessException e) {
                    LogUtil.logErrorWithToast(TAG, "Error: " + e.getMessage() + "  Class : " + TAG, false);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Linear scan that returns the index of the first element whose CouponId matches, e.g. IDs [A,
     * B, A] searched for A gives 0. A null or empty list or a null ID gives -1.
     */
    public static int indexOf(List<FavoriteDataModel> list, String CouponId){
        if(list == null || list.size() == 0 || CouponId == null){
            return -1;
        }else{
            for(int i = 0; i < list.size(); i++){
                if(CouponId.equals(list.get(i).CouponId)){
                    return i;
                }
            }
            return -1;
        }
    }
}
