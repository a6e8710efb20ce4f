package obbedor.livewallpaper.manager;

public final class R {
    public static final class array {
        public static final int settings_labels=0x7f050000;
        public static final int settings_values=0x7f050001;
    }
    public static final class attr {
        public static final int image=0x7f010001;
        public static final int mode=0x7f010000;
        public static final int points=0x7f010003;
        public static final int url=0x7f010002;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int bg_bottom=0x7f020001;
        public static final int bg_top=0x7f020002;
        public static final int bg_top_offerwall=0x7f020003;
        public static final int border_points=0x7f020004;
        public static final int bottom_how_to_redeem=0x7f020005;
        public static final int bottom_title_logo=0x7f020006;
        public static final int bottom_title_logo_shadow=0x7f020007;
        public static final int button_active_getstuff=0x7f020008;
        public static final int button_active_mystuff=0x7f020009;
        public static final int button_active_settings=0x7f02000a;
        public static final int button_buypoints=0x7f02000b;
        public static final int button_deactive_getstuff=0x7f02000c;
        public static final int button_deactive_mystuff=0x7f02000d;
        public static final int button_deactive_settings=0x7f02000e;
        public static final int button_earn_free_points=0x7f02000f;
        public static final int button_get_coins=0x7f020010;
        public static final int button_get_points=0x7f020011;
        public static final int button_get_points_30=0x7f020012;
        public static final int button_get_points_50=0x7f020013;
        public static final int button_help=0x7f020014;
        public static final int child_divider_addons=0x7f020015;
        public static final int child_header_divider=0x7f020016;
        public static final int child_header_divider_shadow=0x7f020017;
        public static final int child_header_getmoreaddons=0x7f020018;
        public static final int child_header_imgbg=0x7f020019;
        public static final int child_header_myaddons=0x7f02001a;
        public static final int child_row_bg=0x7f02001b;
        public static final int ic_launcher_wallpaper=0x7f02001c;
        public static final int icon_alert=0x7f02001d;
        public static final int icon_check=0x7f02001e;
        public static final int icon_coins=0x7f02001f;
        public static final int icon_download=0x7f020020;
        public static final int icon_facebook=0x7f020021;
        public static final int icon_harddrive=0x7f020022;
        public static final int icon_key=0x7f020023;
        public static final int icon_loading=0x7f020024;
        public static final int icon_lock=0x7f020025;
        public static final int icon_points=0x7f020026;
        public static final int icon_settings=0x7f020027;
        public static final int icon_share=0x7f020028;
        public static final int icon_twitter=0x7f020029;
        public static final int launcher_logo=0x7f02002a;
        public static final int navigationbar=0x7f02002b;
        public static final int pop_buypts=0x7f02002c;
        public static final int pop_earnpts=0x7f02002d;
        public static final int pop_logo=0x7f02002e;
        public static final int price_100_coins=0x7f02002f;
        public static final int price_1200_coins=0x7f020030;
        public static final int price_210_coins=0x7f020031;
        public static final int price_550_coins=0x7f020032;
        public static final int price_background=0x7f020033;
        public static final int price_coin_counter=0x7f020034;
        public static final int price_free_coins=0x7f020035;
        public static final int price_logo_bottom=0x7f020036;
        public static final int price_logo_top=0x7f020037;
        public static final int price_title_buy=0x7f020038;
        public static final int price_title_free=0x7f020039;
        public static final int row_bg=0x7f02003a;
        public static final int splash=0x7f02003b;
        public static final int tag_fun=0x7f02003c;
        public static final int tag_vanity=0x7f02003d;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f070054;
        public static final int ImageView01=0x7f070049;
        public static final int RelativeLayout02=0x7f07002d;
        public static final int TextView01=0x7f07004a;
        public static final int at=0x7f07005b;
        public static final int bg_top=0x7f07001c;
        public static final int bottom_left=0x7f07005c;
        public static final int bottom_right=0x7f07005d;
        public static final int button_select=0x7f07004b;
        public static final int button_visit=0x7f07004c;
        public static final int ccg_thumb=0x7f070003;
        public static final int child_content_grid=0x7f070037;
        public static final int child_content_grid_ll=0x7f070028;
        public static final int child_content_header=0x7f07002a;
        public static final int child_content_header_divider=0x7f070033;
        public static final int child_content_header_left=0x7f07002b;
        public static final int child_content_header_right=0x7f070034;
        public static final int child_header_divider=0x7f070036;
        public static final int child_header_divider_shadow=0x7f070038;
        public static final int child_header_imgbg=0x7f070029;
        public static final int description_bottom=0x7f07000a;
        public static final int description_cost=0x7f070010;
        public static final int description_icon=0x7f070011;
        public static final int description_iconlabel=0x7f070012;
        public static final int description_image=0x7f07000e;
        public static final int description_label=0x7f07000f;
        public static final int description_loading=0x7f07000c;
        public static final int description_text=0x7f07000b;
        public static final int divider_img=0x7f070014;
        public static final int dmanager_bottom=0x7f070026;
        public static final int dmanager_bottom_shadow=0x7f07003a;
        public static final int entry_image=0x7f07003d;
        public static final int entry_list=0x7f070025;
        public static final int entry_name=0x7f07003f;
        public static final int entry_price=0x7f070041;
        public static final int entry_status=0x7f070040;
        public static final int grid_entry_active=0x7f070004;
        public static final int grid_entry_download=0x7f070006;
        public static final int grid_entry_lock=0x7f070005;
        public static final int grid_entry_price=0x7f070008;
        public static final int grid_icon_status=0x7f070009;
        public static final int grid_layout_points=0x7f070007;
        public static final int header_clickprompt=0x7f070047;
        public static final int header_icon_status=0x7f070032;
        public static final int header_image=0x7f07002c;
        public static final int header_layout_points=0x7f070030;
        public static final int header_name=0x7f07002e;
        public static final int header_price=0x7f070031;
        public static final int header_status=0x7f07002f;
        public static final int header_status_type=0x7f070048;
        public static final int icon_status=0x7f070042;
        public static final int imageView1=0x7f07003c;
        public static final int imageView2=0x7f070020;
        public static final int layout_points=0x7f07003e;
        public static final int linearLayout1=0x7f070001;
        public static final int linearLayout2=0x7f070013;
        public static final int list_alt=0x7f070044;
        public static final int list_main=0x7f070043;
        public static final int loading_list=0x7f070039;
        public static final int lock_image=0x7f070035;
        public static final int main=0x7f070015;
        public static final int main2=0x7f07001a;
        public static final int main3=0x7f070017;
        public static final int morepoints=0x7f07001d;
        public static final int offer_bg_bottom=0x7f07004e;
        public static final int offer_bg_top=0x7f07004f;
        public static final int offer_buybutton=0x7f070051;
        public static final int offer_helpbutton=0x7f070053;
        public static final int offer_horiz=0x7f070050;
        public static final int offer_list=0x7f070052;
        public static final int offer_loading=0x7f07004d;
        public static final int outter=0x7f070016;
        public static final int overlay=0x7f070018;
        public static final int pop_buy=0x7f070046;
        public static final int pop_earn=0x7f070045;
        public static final int price_coin_counter_l=0x7f070055;
        public static final int price_point_label=0x7f070056;
        public static final int progressBar1=0x7f07000d;
        public static final int relativeLayout1=0x7f07001b;
        public static final int relativeLayout2=0x7f07001e;
        public static final int row_container=0x7f07003b;
        public static final int scrollView1=0x7f070000;
        public static final int setting_alt=0x7f070060;
        public static final int setting_list=0x7f070027;
        public static final int setting_main=0x7f07005e;
        public static final int setting_row_check=0x7f07005f;
        public static final int tab_buy=0x7f070022;
        public static final int tab_own=0x7f070023;
        public static final int tab_settings=0x7f070024;
        public static final int textView1=0x7f070002;
        public static final int textView2=0x7f070021;
        public static final int textView3=0x7f070019;
        public static final int textpoints=0x7f07001f;
        public static final int top_free=0x7f070057;
        public static final int top_left=0x7f070058;
        public static final int top_right=0x7f07005a;
        public static final int view1=0x7f070059;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int border=0x7f030001;
        public static final int child_content_grid=0x7f030002;
        public static final int description_popup=0x7f030003;
        public static final int description_preview_popup=0x7f030004;
        public static final int description_setting_popup=0x7f030005;
        public static final int divider_child_row=0x7f030006;
        public static final int dmanager=0x7f030007;
        public static final int entry_child_row=0x7f030008;
        public static final int entry_select_row=0x7f030009;
        public static final int getpoints_popup=0x7f03000a;
        public static final int header_child_row=0x7f03000b;
        public static final int intro=0x7f03000c;
        public static final int offerwall=0x7f03000d;
        public static final int paypal_payrow=0x7f03000e;
        public static final int point_layout=0x7f03000f;
        public static final int setting_row=0x7f030010;
    }
    public static final class string {
        public static final int TOS=0x7f06000c;
        public static final int crash_dialog_comment_prompt=0x7f06000a;
        public static final int crash_dialog_ok_toast=0x7f06000b;
        public static final int crash_dialog_text=0x7f060009;
        public static final int crash_dialog_title=0x7f060008;
        public static final int crash_notif_text=0x7f060007;
        public static final int crash_notif_ticker_text=0x7f060005;
        public static final int crash_notif_title=0x7f060006;
        public static final int crash_toast_text=0x7f060004;
        public static final int description=0x7f060003;
        public static final int gplus_text=0x7f060000;
        public static final int intro_text=0x7f060001;
        public static final int title=0x7f060002;
    }
    public static final class styleable {
        public static final int[] BannerPreference = {
        };
        public static final int[] ImagePreference = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int[] PointPreference = {
            0x7f010003
        };
        public static final int ImagePreference_image = 1;
        public static final int ImagePreference_mode = 0;
        public static final int ImagePreference_url = 2;
        public static final int PointPreference_points = 0;
    }
    public static final class xml {
        public static final int livewallpaper=0x7f040000;
        public static final int rate_settings=0x7f040001;
    }
}
