package com.example._sdk_mi_lib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020051;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int xiaomi_bytes_unit=0x7f040005;
        public static final int xiaomi_connect_download_manager_fail=0x7f040008;
        public static final int xiaomi_external_storage_unavailable=0x7f040004;
        public static final int xiaomi_kilobytes_unit=0x7f040006;
        public static final int xiaomi_megabytes_unit=0x7f040007;
        public static final int xiaomi_update_dialog_message=0x7f040002;
        public static final int xiaomi_update_dialog_message_diff=0x7f040003;
        public static final int xiaomi_update_dialog_title=0x7f040001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
