package com.orange.labs.diagmobile.sdk;

public final class R {
    public static final class bool {
        public static final int dgm_sdk_force_post_when_not_registered = 2131165190;
    }
    
    public static final class integer {
        public static final int dgm_sdk_connecting_related_problem_data_delay=2131230721;
    	public static final int dgm_sdk_connecting_related_problem_general_delay=2131230722;
    	
    	public static final int dgm_sdk_internet_test_interval_min_time=2131230723;
    	public static final int dgm_sdk_internet_unregister_timer=2131230724;
    	
    	public static final int dgm_sdk_messages_unregister_timer=2131230725;
    	public static final int dgm_sdk_mms_test_interval_min_time=2131230726;
    	
    	public static final int dgm_sdk_rom_test_interval_min_time=2131230727;
    	public static final int dgm_sdk_rom_unregister_timer=2131230728;
    	
    	public static final int dgm_sdk_sms_reception_ok_delay_max=2131230729;
    	public static final int dgm_sdk_sms_reception_timeout=2131230730;
    	public static final int dgm_sdk_sms_send_timeout=2131230731;
    	
    	public static final int dgm_sdk_sms_test_interval_min_time=2131230732;
    	public static final int dgm_sdk_sms_test_interval_min_time_after_real_send=2131230733;
    	
    	public static final int dgm_sdk_telephony_test_interval_min_time=2131230734;
    	public static final int dgm_sdk_telephony_unregister_timer=2131230735;
    }
    
    public static final class string {
    	public static final int dgm_sdk_apn_internet_apn_first=2131034400;
    	public static final int dgm_sdk_apn_internet_apn_second=2131034401;
    	public static final int dgm_sdk_apn_internet_apn_type=2131034402;
    	public static final int dgm_sdk_apn_internet_mcc=2131034403;
    	public static final int dgm_sdk_apn_internet_mnc=2131034404;
    	
    	public static final int dgm_sdk_apn_mms_apn=2131034405;
    	public static final int dgm_sdk_apn_mms_apn_type=2131034406;
    	public static final int dgm_sdk_apn_mms_mcc=2131034407;
    	public static final int dgm_sdk_apn_mms_mmsc_first=2131034408;
    	public static final int dgm_sdk_apn_mms_mmsc_second=2131034409;
    	public static final int dgm_sdk_apn_mms_mnc=2131034410;
    	public static final int dgm_sdk_apn_mms_port=2131034411;
    	public static final int dgm_sdk_apn_mms_proxy_first=2131034412;
    	public static final int dgm_sdk_apn_mms_proxy_second=2131034413;
    	
    	public static final int dgm_sdk_app_name=2131034414;
    	public static final int dgm_sdk_app_operator_mcc_mnc=2131034415;
    	public static final int dgm_sdk_internet_web_test_response=2131034416;
    	public static final int dgm_sdk_internet_web_test_secondary_response=2131034417;
    	
    	public static final int dgm_sdk_internet_web_test_secondary_url=2131034418;
    	public static final int dgm_sdk_internet_web_test_url=2131034419;
    	public static final int dgm_sdk_key_posted_build_fingerprint=2131034420;
    	public static final int dgm_sdk_key_posted_build_properties=2131034421;
    	
    	public static final int dgm_sdk_orange_smsc_number=2131034422;
    	public static final int dgm_sdk_problem_code_INTERNET_DATA_CONNECTING=2131034423;
    	public static final int dgm_sdk_problem_code_INTERNET_DATA_DISABLED=2131034424;
    	
    	public static final int dgm_sdk_problem_code_INTERNET_DATA_ROAMING_DISABLED=2131034425;
    	public static final int dgm_sdk_problem_code_INTERNET_DATA_SUSPENDED=2131034426;
    	public static final int dgm_sdk_problem_code_INTERNET_I10=2131034427;
    	public static final int dgm_sdk_problem_code_INTERNET_I11=2131034428;
    	
    	public static final int dgm_sdk_problem_code_INTERNET_I13=2131034429;
    	public static final int dgm_sdk_problem_code_INTERNET_I14=2131034430;
    	public static final int dgm_sdk_problem_code_INTERNET_I16=2131034431;
    	public static final int dgm_sdk_problem_code_INTERNET_I17=2131034432;
    	
    	public static final int dgm_sdk_problem_code_INTERNET_I18=2131034433;
    	public static final int dgm_sdk_problem_code_INTERNET_INTERNET_APN_KO=2131034434;
    	public static final int dgm_sdk_problem_code_INTERNET_NETWORK_2G=2131034435;
    	public static final int dgm_sdk_problem_code_INTERNET_NO_CONNECTION_ROAMING=2131034436;
    	
    	public static final int dgm_sdk_problem_code_INTERNET_ORANGE_REDIRECT=2131034437;
    	public static final int dgm_sdk_problem_code_INTERNET_ORANGE_REDIRECT_ROAMING=2131034438;
    	public static final int dgm_sdk_problem_code_INTERNET_POOR_DATA_CONNECTION=2131034439;
    	public static final int dgm_sdk_problem_code_INTERNET_POOR_DATA_CONNECTION_ROAMING=2131034440;
    	
    	public static final int dgm_sdk_problem_code_INTERNET_POOR_WIFI_CONNECTION=2131034441;
    	public static final int dgm_sdk_problem_code_INTERNET_WIFI_AUTH=2131034442;
    	public static final int dgm_sdk_problem_code_INTERNET_WIFI_REDIRECT=2131034443;
    	public static final int dgm_sdk_problem_code_INTERNET_WIFI_SECURE_REDIRECT=2131034444;
    	
    	public static final int dgm_sdk_problem_code_MMS_MMS_APN_KO=2131034445;
    	public static final int dgm_sdk_problem_code_ROM_NOT_LAST_ROM=2131034446;
    	public static final int dgm_sdk_problem_code_ROM_NOT_LAST_ROM_MAYBE=2131034447;
    	public static final int dgm_sdk_problem_code_SMS_INCORRECT_SMSC=2131034448;
    	
    	public static final int dgm_sdk_problem_code_SMS_RECEPTION_FAILED=2131034449;
    	public static final int dgm_sdk_problem_code_SMS_SENT_FAILED=2131034450;
    	public static final int dgm_sdk_problem_code_TEL_AIRPLANE_MODE_ON=2131034451;
    	public static final int dgm_sdk_problem_code_TEL_EMERGENCY_AUTO=2131034452;
    	
    	public static final int dgm_sdk_problem_code_TEL_EMERGENCY_MANUAL=2131034453;
    	public static final int dgm_sdk_problem_code_TEL_NO_NETWORK_AUTO=2131034454;
    	public static final int dgm_sdk_problem_code_TEL_NO_NETWORK_MANUAL=2131034455;
    	public static final int dgm_sdk_problem_code_TEL_NO_SIM=2131034456;
    	
    	public static final int dgm_sdk_problem_code_TEL_RADIO_OFF=2131034457;
    	public static final int dgm_sdk_problem_code_TEL_SIM_CODE_NEEDED=2131034458;
    	public static final int dgm_sdk_problem_code_TEL_SIM_UNREADABLE=2131034459;
    	public static final int dgm_sdk_problem_code_TEL_UNKNOWN=2131034460;
    	
    	public static final int dgm_sdk_problem_subtitle_INTERNET_DATA_CONNECTING=2131034461;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_DATA_DISABLED=2131034462;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_DATA_ROAMING_DISABLED=2131034463;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_DATA_SUSPENDED=2131034464;
    	
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I10=2131034465;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I11=2131034466;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I13=2131034467;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I14=2131034468;
    	
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I16=2131034469;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I17=2131034470;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_I18=2131034471;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_INTERNET_APN_KO=2131034472;
    	
    	public static final int dgm_sdk_problem_subtitle_INTERNET_NETWORK_2G=2131034473;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_NO_CONNECTION_ROAMING=2131034474;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_ORANGE_REDIRECT=2131034475;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_ORANGE_REDIRECT_ROAMING=2131034476;
    	
    	public static final int dgm_sdk_problem_subtitle_INTERNET_POOR_DATA_CONNECTION=2131034477;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_POOR_DATA_CONNECTION_ROAMING=2131034478;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_POOR_WIFI_CONNECTION=2131034479;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_WIFI_AUTH=2131034480;
    	
    	public static final int dgm_sdk_problem_subtitle_INTERNET_WIFI_REDIRECT=2131034481;
    	public static final int dgm_sdk_problem_subtitle_INTERNET_WIFI_SECURE_REDIRECT=2131034482;
    	public static final int dgm_sdk_problem_subtitle_MMS_MMS_APN_KO=2131034483;
    	public static final int dgm_sdk_problem_subtitle_ROM_NOT_LAST_ROM=2131034484;
    	
    	public static final int dgm_sdk_problem_subtitle_ROM_NOT_LAST_ROM_MAYBE=2131034485;
    	public static final int dgm_sdk_problem_subtitle_SMS_INCORRECT_SMSC=2131034486;
    	public static final int dgm_sdk_problem_subtitle_SMS_RECEPTION_FAILED=2131034487;
    	public static final int dgm_sdk_problem_subtitle_SMS_SENT_FAILED=2131034488;
    	
    	public static final int dgm_sdk_problem_subtitle_TEL_AIRPLANE_MODE_ON=2131034489;
    	public static final int dgm_sdk_problem_subtitle_TEL_EMERGENCY_AUTO=2131034490;
    	public static final int dgm_sdk_problem_subtitle_TEL_EMERGENCY_MANUAL=2131034491;
    	public static final int dgm_sdk_problem_subtitle_TEL_NO_NETWORK_AUTO=2131034492;
    	
    	public static final int dgm_sdk_problem_subtitle_TEL_NO_NETWORK_MANUAL=2131034493;
    	public static final int dgm_sdk_problem_subtitle_TEL_NO_SIM=2131034494;
    	public static final int dgm_sdk_problem_subtitle_TEL_RADIO_OFF=2131034495;
    	public static final int dgm_sdk_problem_subtitle_TEL_SIM_CODE_NEEDED=2131034496;
    	
    	public static final int dgm_sdk_problem_subtitle_TEL_SIM_UNREADABLE=2131034497;
    	public static final int dgm_sdk_problem_subtitle_TEL_UNKNOWN=2131034498;
    	public static final int dgm_sdk_problem_title_INTERNET_DATA_CONNECTING=2131034499;
    	public static final int dgm_sdk_problem_title_INTERNET_DATA_DISABLED=2131034500;
    	
    	public static final int dgm_sdk_problem_title_INTERNET_DATA_ROAMING_DISABLED=2131034501;
    	public static final int dgm_sdk_problem_title_INTERNET_DATA_SUSPENDED=2131034502;
    	public static final int dgm_sdk_problem_title_INTERNET_I10=2131034503;
    	public static final int dgm_sdk_problem_title_INTERNET_I11=2131034504;
    	
    	public static final int dgm_sdk_problem_title_INTERNET_I13=2131034505;
    	public static final int dgm_sdk_problem_title_INTERNET_I14=2131034506;
    	public static final int dgm_sdk_problem_title_INTERNET_I16=2131034507;
    	public static final int dgm_sdk_problem_title_INTERNET_I17=2131034508;
    	
    	public static final int dgm_sdk_problem_title_INTERNET_I18=2131034509;
    	public static final int dgm_sdk_problem_title_INTERNET_INTERNET_APN_KO=2131034510;
    	public static final int dgm_sdk_problem_title_INTERNET_NETWORK_2G=2131034511;
    	public static final int dgm_sdk_problem_title_INTERNET_NO_CONNECTION_ROAMING=2131034512;
    	
    	public static final int dgm_sdk_problem_title_INTERNET_ORANGE_REDIRECT=2131034513;
    	public static final int dgm_sdk_problem_title_INTERNET_ORANGE_REDIRECT_ROAMING=2131034514;
    	public static final int dgm_sdk_problem_title_INTERNET_POOR_DATA_CONNECTION=2131034515;
    	public static final int dgm_sdk_problem_title_INTERNET_POOR_DATA_CONNECTION_ROAMING=2131034516;
    	
    	public static final int dgm_sdk_problem_title_INTERNET_POOR_WIFI_CONNECTION=2131034517;
    	public static final int dgm_sdk_problem_title_INTERNET_WIFI_AUTH=2131034518;
    	public static final int dgm_sdk_problem_title_INTERNET_WIFI_REDIRECT=2131034519;
    	public static final int dgm_sdk_problem_title_INTERNET_WIFI_SECURE_REDIRECT=2131034520;
    	
    	public static final int dgm_sdk_problem_title_MMS_MMS_APN_KO=2131034521;
    	public static final int dgm_sdk_problem_title_ROM_NOT_LAST_ROM=2131034522;
    	public static final int dgm_sdk_problem_title_ROM_NOT_LAST_ROM_MAYBE=2131034523;
    	public static final int dgm_sdk_problem_title_SMS_INCORRECT_SMSC=2131034524;
    	
    	public static final int dgm_sdk_problem_title_SMS_RECEPTION_FAILED=2131034525;
    	public static final int dgm_sdk_problem_title_SMS_SENT_FAILED=2131034526;
    	public static final int dgm_sdk_problem_title_TEL_AIRPLANE_MODE_ON=2131034527;
    	public static final int dgm_sdk_problem_title_TEL_EMERGENCY_AUTO=2131034528;
    	
    	public static final int dgm_sdk_problem_title_TEL_EMERGENCY_MANUAL=2131034529;
    	public static final int dgm_sdk_problem_title_TEL_NO_NETWORK_AUTO=2131034530;
    	public static final int dgm_sdk_problem_title_TEL_NO_NETWORK_MANUAL=2131034531;
    	public static final int dgm_sdk_problem_title_TEL_NO_SIM=2131034532;
    	
    	public static final int dgm_sdk_problem_title_TEL_RADIO_OFF=2131034533;
    	public static final int dgm_sdk_problem_title_TEL_SIM_CODE_NEEDED=2131034534;
    	public static final int dgm_sdk_problem_title_TEL_SIM_UNREADABLE=2131034535;
    	public static final int dgm_sdk_problem_title_TEL_UNKNOWN=2131034536;
    	
    	public static final int dgm_sdk_rom_app_name=2131034537;
    	public static final int dgm_sdk_rom_server_url=2131034538;
    	
    	public static final int dgm_sdk_rom_versionName=2131034539;
    	public static final int dgm_sdk_sms_platform_number=2131034540;
    	
    	public static final int dgm_sdk_sms_test_body=2131034541;
    	public static final int dgm_sdk_versionName=2131034542;
    }
}
