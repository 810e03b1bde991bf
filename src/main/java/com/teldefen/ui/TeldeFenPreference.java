/*
 * Wraps one private SharedPreferences file with typed getters and setters for the user's profile,
 * lock-screen settings, payment details and other app values. The preferences object and a single
 * editor are obtained once in the constructor and reused. Every setter writes one key and calls
 * commit(), so the value is saved synchronously before the method returns. Getters return a fixed
 * default, usually an empty string or false, when the key has never been written. Instances built
 * anywhere in the app open the same named file and so see the same stored values.
 */
package com.teldefen.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class TeldeFenPreference {
    private SharedPreferences sp;
    /**
     * Shared by all setters; because each setter commits at once, no edits are left pending
     * between calls.
     */
    private SharedPreferences.Editor editor;
    /**
     * Every instance opens this same file, so a value set through one instance can be read through
     * any other.
     */
    private static final String mypreference = "FIVE_FIVE_FIVE_PREFS";

    /**
     * These are the key names stored in the file; renaming one makes values already saved under
     * the old name unreachable through these methods.
     */
    private String Username = "Username";
    private String Mobile = "Mobile";
    private String TimeID="time_idKey";
    private String TimeSetID="timeSet_idKey";
    private String Lock_screen_pass_ID="lock_sscreen_pass_idKey";
    private String LockID = "lock_idKey";
    private String Lock_Display_First="lock_display";
    private String ProductName="product_name";
    private String CreateTime="create_time";
    private String PaymentID="payment_id";
    private String Intent="intent";
    private String ResponseType="responce_type";
    private String State="state";
    private String Platform="plateform";
    private String Amount="amount";
    private String PaymentType="payment_type";
    private String PaymentCount="payment_count";
    private String Address="address";
    private String AvailableData="available_data";
    private String EmergencyNumber="emergency_number";
    private String Country="country";
    private String l_c_type="LOCK_SCREEN_TYPE";
    private String pattern="PATTERN";
    private String isChange = "L_C_Change";
    private String isUnlockByUser = "Unlock_By_User";

    public TeldeFenPreference(Context context) {
        sp = context.getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sp.edit();
    }
    //store username
    public void setUsername(String user_name) {
        // commit() writes synchronously on the calling thread, and its success flag is not passed
        // back to the caller.
        editor.putString(Username, user_name).commit();
    }

    //get username
    public String getUsername() {
        return sp.getString(Username,"");
    }

    //store mobile
    public void setUserMobile(String user_mobile) {
        editor.putString(Mobile, user_mobile).commit();
    }

    //get mobile
    public String getUserMobile() {
        // Returns "" until setUserMobile has been called; AddContact sends this value as the
        // owner's mobile.
        return sp.getString(Mobile,"");
    }
    public void setTimeId(String time_id){
        editor.putString(TimeID,time_id).commit();
    }

    public String getTimeId(){
        // Defaults to "600000" rather than an empty string when no value is stored.
        return sp.getString(TimeID,"600000");
    }

    public void setLock_Display_First(String lock_display_first){
        // Writes under the Lock_screen_pass_ID key, the same key its getter reads, so the pair
        // stays consistent; the Lock_Display_First key is not used by these methods.
        editor.putString(Lock_screen_pass_ID,lock_display_first).commit();
    }

    public String getLock_Display_First(){
        return sp.getString(Lock_screen_pass_ID,"");
    }

    public void setLockID(String lock_id){
        editor.putString(LockID,lock_id).commit();
    }

    public String getLockID(){
        return sp.getString(LockID,"");
    }

    public void setProductName(String product_name){
        editor.putString(ProductName,product_name).commit();
    }

    public String getProductName(){
        return sp.getString(ProductName,"");
    }

    public void setCreateTime(String createTime){
        editor.putString(CreateTime,createTime).commit();
    }

    public String getCreateTime(){
        return sp.getString(CreateTime,"");
    }

    public void setPaymentID(String paymentID){
        editor.putString(PaymentID,paymentID).commit();
    }

    public String getPaymentID(){
        return sp.getString(PaymentID,"");
    }

    public void setIntent(String intent){
        editor.putString(Intent,intent).commit();
    }

    public String getIntent(){
        return sp.getString(Intent,"");
    }

    public void setResponseType(String responseType){
        editor.putString(ResponseType,responseType).commit();
    }

    public String getResponseType(){
        return sp.getString(ResponseType,"");
    }
    public void setState(String state){
        editor.putString(State,state).commit();
    }

    public String getState(){
        return sp.getString(State,"");
    }

    public void setPlatform(String platform){
        editor.putString(Platform,platform).commit();
    }

    public String getPlatform(){
        return sp.getString(Platform,"");
    }

    public void setAmount(String amount){
        editor.putString(Amount,amount).commit();
    }

    public String getAmount(){
        return sp.getString(Amount,"");
    }

    public void setPaymentType(String paymentType){
        editor.putString(PaymentType,paymentType).commit();
    }

    public String getPaymentType(){
        return sp.getString(PaymentType,"");
    }

    public void setAddress(String address){
        editor.putString(Address,address).commit();
    }

    public String getAddress(){
        return sp.getString(Address,"");
    }

    public void setAvailableData(String availableData){
        editor.putString(AvailableData,availableData).commit();
    }

    public String getAvailableData(){
        return sp.getString(AvailableData,"");
    }

    public void setEmergencyNumber(String emergencyNumber){
        editor.putString(EmergencyNumber,emergencyNumber).commit();
    }

    public String getEmergencyNumber(){
        return sp.getString(EmergencyNumber,"");
    }

    public void setCountry(String country){
        editor.putString(Country,country).commit();
    }

    public String getCountry(){
        return sp.getString(Country,"");
    }

    public void setKeyGuardStatus(boolean status) {
        // Boolean flags such as "isKEY" and "status_login" use literal keys instead of the key
        // fields above; both default to false.
        editor.putBoolean("isKEY", status).commit();
    }

    public boolean getKeyGuardStatus() {
        return sp.getBoolean("isKEY", false);
    }

    public void setLoginStatus(boolean status_login){
        editor.putBoolean("status_login", status_login).commit();
    }

    public boolean getLoginStatus(){
        return sp.getBoolean("status_login", false);
    }
    public void setLockScreenType(String type){
        editor.putString(l_c_type,type).commit();
    }
    public String getLockScreenType(){
        // Defaults to "S" when no lock-screen type has been stored.
        return sp.getString(l_c_type, "S");
    }
    public void setPattern(String lock_pattern){
        editor.putString(pattern,lock_pattern).commit();
    }
    public String getPattern(){
        return sp.getString(pattern,"");
    }
    public void setLockScreenChange(boolean is_change){
        editor.putBoolean(isChange, is_change).commit();
    }
    public boolean getLockScreenChange(){
        return sp.getBoolean(isChange, false);
    }

    public void setUnlockByUser(boolean unlock) {
        editor.putBoolean(isUnlockByUser, unlock).commit();
    }

    public boolean isUnlockByUser() {
        // Stays false until setUnlockByUser(true) has been called.
        return sp.getBoolean(isUnlockByUser, false);
    }


}
