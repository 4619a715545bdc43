package com.orange.labs.diagmobile.sdk.rom;

/**
 * SDK ROM APIs
 */
public final class R {
	/**
	 * SDK ROM Strings
	 */
	public static final class string {
		/** used only by SDK */
		public static final int dgm_sdk_rom_app_name = 2131034537;
		/** configurable */
		public static final int dgm_sdk_rom_server_url = 2131034538;
		/** internal */
		public static final int dgm_sdk_rom_versionName = 2131034539;
		/** internal */
		public static final int dgm_sdk_key_posted_build_fingerprint = 2131034420;
		/** internal */
		public static final int dgm_sdk_key_posted_build_properties = 2131034421;

	} // string

} // R
