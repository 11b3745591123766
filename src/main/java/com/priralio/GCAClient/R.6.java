package com.priralio.GCAClient;

/** Auto-generated: NOT guaranteed to be the same while rebuilding the project. */
public final class R {

	public static final class drawable {
		public static final int no_check_normal=0x7f0204eb;
		public static final int no_check_press=0x7f0204ec;
		public static final int no_chek_icon_nor=0x7f0204ed;
		public static final int notifi_call_btn_dim=0x7f0204ee;
		public static final int notifi_call_btn_focus=0x7f0204ef;
		public static final int notifi_call_btn_nor=0x7f0204f0;
		public static final int notifi_call_btn_sel=0x7f0204f1;
		public static final int notifi_call_icon_dim=0x7f0204f2;
		public static final int notifi_call_icon_foc=0x7f0204f3;
		public static final int notifi_call_icon_nor=0x7f0204f4;
		public static final int notifi_call_icon_pre=0x7f0204f5;
		public static final int notifi_end_btn_dim=0x7f0204f6;
		public static final int notifi_end_btn_focus=0x7f0204f7;
		public static final int notifi_end_btn_nor=0x7f0204f8;
		public static final int notifi_end_btn_sel=0x7f0204f9;
		public static final int notification_icon_voice_call=0x7f0204fa;
		public static final int notification_item_background_color=0x7f02055b;
		public static final int notification_item_background_color_pressed=0x7f02055c;
		public static final int notification_row_bg=0x7f0204fb;
		public static final int number_add=0x7f0204fc;
		public static final int number_add_dim=0x7f0204fd;
		public static final int number_add_foc=0x7f0204fe;
		public static final int number_add_nor=0x7f0204ff;
		public static final int number_add_pre=0x7f020500;
		public static final int paper_bg_l_pattern=0x7f020501;
		public static final int paper_bg_m_pattern=0x7f020502;
		public static final int paper_bg_r_pattern=0x7f020503;
		public static final int paper_shadow=0x7f020504;
		public static final int pattern_h1124=0x7f020505;
		public static final int pattern_h367=0x7f020506;
		public static final int pattern_h792=0x7f020507;
		public static final int pattern_h807=0x7f020508;
		public static final int pattern_h864=0x7f020509;
		public static final int phone_icon_1=0x7f02050a;
		public static final int phone_icon_2=0x7f02050b;
		public static final int please_10000creditimage=0x7f02050c;
		public static final int please_creditimage=0x7f02050d;
		public static final int plen_bg_center_bg_image=0x7f02050e;
		public static final int plen_bg_center_focus=0x7f02050f;
		public static final int plen_bg_center_press=0x7f020510;
		public static final int plen_bg_left_bg_image=0x7f020511;
		public static final int plen_bg_left_focus=0x7f020512;
		public static final int plen_bg_left_press=0x7f020513;
		public static final int plen_bg_normal=0x7f020514;
		public static final int plen_bg_right_bg_image=0x7f020515;
		public static final int plen_bg_right_focus=0x7f020516;
		public static final int plen_bg_right_press=0x7f020517;
		public static final int point_icon=0x7f020518;
		public static final int popup_bg=0x7f020519;
		public static final int popup_bg_2=0x7f02051a;
		public static final int popup_btn=0x7f02051b;
		public static final int popup_drag_bg=0x7f02051c;
		public static final int popup_drag_icon=0x7f02051d;
		public static final int popup_gift_icon=0x7f02051e;
		public static final int popup_h85_pattern=0x7f02051f;
		public static final int popup_icon_accounttransfer=0x7f020520;
		public static final int popup_icon_apple=0x7f020521;
		public static final int popup_icon_coupon=0x7f020522;
		public static final int popup_icon_credit=0x7f020523;
		public static final int popup_icon_creditcard=0x7f020524;
		public static final int popup_icon_google=0x7f020525;
		public static final int popup_icon_paypal=0x7f020526;
		public static final int popup_icon_store=0x7f020527;
		public static final int progressbar_image=0x7f020528;
		public static final int radiobtn_on=0x7f020529;
		public static final int recent_detail_bottom_pattern=0x7f02052a;
		public static final int review_en=0x7f02052b;
		public static final int review_in=0x7f02052c;
		public static final int review_jp=0x7f02052d;
		public static final int review_kr=0x7f02052e;
		public static final int review_tw=0x7f02052f;
		public static final int review_vt=0x7f020530;
		public static final int screen_background_black=0x7f02055d;
		public static final int scrollbar_shape=0x7f020531;
		public static final int search_bg=0x7f020532;
		public static final int select_bg=0x7f020533;
		public static final int shadow_image=0x7f020534;
		public static final int smartpit_img=0x7f020535;
		public static final int speed_call_icon=0x7f020536;
		public static final int speedcall_btn_1=0x7f020537;
		public static final int speedcall_btn_2=0x7f020538;
		public static final int speedcall_btn_3=0x7f020539;
		public static final int speedcall_btn_4=0x7f02053a;
		public static final int splash_copy=0x7f02053b;
		public static final int splash_copy_lte=0x7f02053c;
		public static final int splash_loading_icon=0x7f02053d;
		public static final int splash_loadjing=0x7f02053e;
		public static final int splash_main_icon=0x7f02053f;
		public static final int star_icon=0x7f020540;
		public static final int stop_icon=0x7f020541;
		public static final int stop_icon_nor=0x7f020542;
		public static final int stop_icon_press=0x7f020543;
		public static final int sub_top_pattern=0x7f020544;
		public static final int tab_bg=0x7f020545;
		public static final int tab_line=0x7f020546;
		public static final int talktime_bg_pattern=0x7f020547;
		public static final int text_bg_round=0x7f020548;
		public static final int text_global_calling=0x7f020549;
		public static final int text_icon_box_bg=0x7f02054a;
		public static final int tile_bg_pattern=0x7f02054b;
		public static final int token_background=0x7f02054c;
		public static final int token_default=0x7f02054d;
		public static final int token_selected=0x7f02054e;
		public static final int top_bar=0x7f02054f;
		public static final int top_bg=0x7f020550;
		public static final int top_line=0x7f020551;
		public static final int translucent_background=0x7f02055e;
		public static final int transparent_background=0x7f02055f;
		public static final int tt_send_cash_btn=0x7f020552;
		public static final int want_btn_dim=0x7f020553;
		public static final int want_btn_focus=0x7f020554;
		public static final int want_btn_nor=0x7f020555;
		public static final int want_btn_press=0x7f020556;
		public static final int world_map=0x7f020557;
		public static final int world_map_normal=0x7f020558;
		public static final int world_map_press=0x7f020559;
	}

	public static final class color {
		public static final int agreement_description=0x7f0a0000;
		public static final int auto_recharge_credit_btn_color=0x7f0a005b;
		public static final int black=0x7f0a0001;
		public static final int bonus_point_base_point=0x7f0a0002;
		public static final int bonus_point_description=0x7f0a0003;
		public static final int bonus_point_percent=0x7f0a0004;
		public static final int btn_icon_text_color=0x7f0a005c;
		public static final int com_facebook_blue=0x7f0a0005;
		public static final int com_facebook_likeboxcountview_border_color=0x7f0a0006;
		public static final int com_facebook_likeboxcountview_text_color=0x7f0a0007;
		public static final int com_facebook_likebutton_text_color=0x7f0a0008;
		public static final int com_facebook_likeview_text_color=0x7f0a0009;
		public static final int com_facebook_loginview_text_color=0x7f0a000a;
		public static final int com_facebook_picker_search_bar_background=0x7f0a000b;
		public static final int com_facebook_picker_search_bar_text=0x7f0a000c;
		public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f0a000d;
		public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f0a000e;
		public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f0a000f;
		public static final int combo_after_text_color=0x7f0a005d;
		public static final int combo_text_color=0x7f0a005e;
		public static final int common_icon_text_color=0x7f0a005f;
		public static final int common_input=0x7f0a0010;
		public static final int common_input_hint=0x7f0a0011;
		public static final int common_line=0x7f0a0012;
		public static final int contact_orange=0x7f0a0013;
		public static final int contact_pink=0x7f0a0014;
		public static final int contact_white=0x7f0a0015;
		public static final int credit_choose_text_color=0x7f0a0060;
		public static final int dark_transparent=0x7f0a0016;
		public static final int dialer_matchHighlight=0x7f0a0017;
		public static final int dialer_quick_search_count_text_color=0x7f0a0061;
		public static final int dialpad_btn_text_color=0x7f0a0062;
		public static final int dtmf_dialer_background=0x7f0a0018;
		public static final int dtmf_dialer_display_text=0x7f0a0019;
		public static final int edit_divider=0x7f0a001a;
		public static final int im_black_text=0x7f0a001b;
		public static final int im_top_panel_tab_bg_color=0x7f0a001c;
		public static final int im_top_panel_tab_bg_color2=0x7f0a001d;
		public static final int im_top_panel_tab_bg_color3=0x7f0a001e;
		public static final int im_translucent_background=0x7f0a001f;
		public static final int im_type0_time=0x7f0a0020;
		public static final int im_type1_text=0x7f0a0021;
		public static final int im_type1_time=0x7f0a0022;
		public static final int im_type2_text=0x7f0a0023;
		public static final int im_type2_time=0x7f0a0024;
		public static final int im_type3_time=0x7f0a0025;
		public static final int im_type4_time=0x7f0a0026;
		public static final int im_type5_time=0x7f0a0027;
		public static final int im_type6_time=0x7f0a0028;
		public static final int im_white_text=0x7f0a0029;
		public static final int incall_endButtonLabel=0x7f0a002a;
		public static final int incall_textConnected=0x7f0a002b;
		public static final int incall_textConnectedBluetooth=0x7f0a002c;
		public static final int incall_textEnded=0x7f0a002d;
		public static final int incall_textOnHold=0x7f0a002e;
		public static final int lieflog_item_pressed=0x7f0a002f;
		public static final int lieflog_item_selected=0x7f0a0030;
		public static final int login_button_text_color=0x7f0a0031;
		public static final int login_forget_passwd=0x7f0a0032;
		public static final int login_input_text_color_dimd=0x7f0a0033;
		public static final int login_input_text_color_normal=0x7f0a0034;
		public static final int login_input_text_color_pressed=0x7f0a0035;
		public static final int login_input_text_color_selected=0x7f0a0036;
		public static final int login_join_text_color_dimd=0x7f0a0037;
		public static final int login_language_setting_bg_blue=0x7f0a0038;
		public static final int login_login_btn=0x7f0a0039;
		public static final int login_phone_cert_text_color_normal=0x7f0a003a;
		public static final int login_profile_create_bg_color=0x7f0a003b;
		public static final int login_profile_create_divider_color1=0x7f0a003c;
		public static final int login_profile_create_divider_color2=0x7f0a003d;
		public static final int login_profile_create_divider_color3=0x7f0a003e;
		public static final int login_profile_create_next_color_dimd=0x7f0a003f;
		public static final int login_text=0x7f0a0040;
		public static final int login_text_alpha50=0x7f0a0041;
		public static final int login_title_dark_gray=0x7f0a0042;
		public static final int login_title_light_gray=0x7f0a0043;
		public static final int main_tab_btn_text_color=0x7f0a0063;
		public static final int more_common_btn_text_color=0x7f0a0064;
		public static final int more_common_btn_text_color2=0x7f0a0065;
		public static final int more_common_btn_text_color3=0x7f0a0066;
		public static final int more_main_btn_txt=0x7f0a0044;
		public static final int more_main_btn_txt_color=0x7f0a0067;
		public static final int more_main_btn_txt_color2=0x7f0a0068;
		public static final int more_mypage_tab_txt_color=0x7f0a0069;
		public static final int orange=0x7f0a0045;
		public static final int photo_item_normal_bg_color=0x7f0a0046;
		public static final int photo_item_select_bg_color=0x7f0a0047;
		public static final int quick_dialer_list_div=0x7f0a0048;
		public static final int quickcontact_disambig=0x7f0a0049;
		public static final int quickcontact_disambig_divider=0x7f0a004a;
		public static final int recharge_blue_txt=0x7f0a004b;
		public static final int recharge_gray_txt=0x7f0a004c;
		public static final int recharge_payment_text_color=0x7f0a006a;
		public static final int sect_secondary=0x7f0a004d;
		public static final int sendout_btn_text_color=0x7f0a006b;
		public static final int sendout_btn_text_color_reverse=0x7f0a006c;
		public static final int sendout_description=0x7f0a004e;
		public static final int setting_lgu_name=0x7f0a004f;
		public static final int setting_list_subtitle_blue=0x7f0a0050;
		public static final int setting_list_title_text_normal=0x7f0a0051;
		public static final int setting_new_ver_value=0x7f0a0052;
		public static final int setting_sub_text_color=0x7f0a006d;
		public static final int sliding_tab_text_color_active=0x7f0a0053;
		public static final int sliding_tab_text_color_shadow=0x7f0a0054;
		public static final int textColorIconOverlay=0x7f0a0055;
		public static final int textColorIconOverlayShadow=0x7f0a0056;
		public static final int title_bar_txt=0x7f0a0057;
		public static final int titlebar_btn_text_color=0x7f0a006e;
		public static final int ubox_listview_item_normal_bg_color=0x7f0a0058;
		public static final int ubox_listview_item_pressed_bg_color=0x7f0a0059;
		public static final int white=0x7f0a005a;
	}

	public static final class dimen {
		public static final int com_facebook_picker_divider_width=0x7f070000;
		public static final int com_facebook_likeboxcountview_border_radius=0x7f070001;
		public static final int com_facebook_likeboxcountview_border_width=0x7f070002;
		public static final int com_facebook_likeboxcountview_caret_height=0x7f070003;
		public static final int com_facebook_likeboxcountview_caret_width=0x7f070004;
		public static final int com_facebook_likeboxcountview_text_padding=0x7f070005;
		public static final int com_facebook_likeboxcountview_text_size=0x7f070006;
		public static final int com_facebook_likebutton_compound_drawable_padding=0x7f070007;
		public static final int com_facebook_likebutton_padding_bottom=0x7f070008;
		public static final int com_facebook_likebutton_padding_left=0x7f070009;
		public static final int com_facebook_likebutton_padding_right=0x7f07000a;
		public static final int com_facebook_likebutton_padding_top=0x7f07000b;
		public static final int com_facebook_likebutton_text_size=0x7f07000c;
		public static final int com_facebook_likeview_edge_padding=0x7f07000d;
		public static final int com_facebook_likeview_internal_padding=0x7f07000e;
		public static final int com_facebook_likeview_text_size=0x7f07000f;
		public static final int com_facebook_loginview_compound_drawable_padding=0x7f070010;
		public static final int com_facebook_loginview_padding_bottom=0x7f070011;
		public static final int com_facebook_loginview_padding_left=0x7f070012;
		public static final int com_facebook_loginview_padding_right=0x7f070013;
		public static final int com_facebook_loginview_padding_top=0x7f070014;
		public static final int com_facebook_loginview_text_size=0x7f070015;
		public static final int com_facebook_picker_place_image_size=0x7f070016;
		public static final int com_facebook_profilepictureview_preset_size_large=0x7f070017;
		public static final int com_facebook_profilepictureview_preset_size_normal=0x7f070018;
		public static final int com_facebook_profilepictureview_preset_size_small=0x7f070019;
		public static final int com_facebook_tooltip_horizontal_padding=0x7f07001a;
		public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f07001b;
		public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f07001c;
	}

	public static final class bool {
		public static final int allow_back_key_to_reject_incoming_call=0x7f090000;

		public static final int allow_in_call_touch_ui=0x7f090001;

		public static final int allow_incoming_call_touch_ui=0x7f090002;

		/**
		 * Flag on whether or not to allow generating local DTMF tones.
		 */
		public static final int allow_local_dtmf_tones=0x7f090003;

		public static final int auto_retry_enabled=0x7f090004;

		public static final int config_allow_export_to_sdcard=0x7f090005;

		/**
		 * Allow importing vCard from SD card.
		 */
		public static final int config_allow_import_from_sdcard=0x7f090006;

		/**
		 * Allow app to ask user which vCard entry must be imported.
		 */
		public static final int config_allow_users_select_all_vcard_import=0x7f090007;

		public static final int config_enable_dialer_key_vibration=0x7f090008;

		/**
		 * Imports all vCard files on the SD card without asking complex questions
		 */
		public static final int config_import_all_vcard_from_sdcard_automatically=0x7f090009;

		public static final int config_show_onscreen_dial_button=0x7f09000a;

		public static final int dtmf_type_enabled=0x7f09000b;

		/**
		 * Flag indicating whether to auto-tracking is enabled
		 */
		public static final int ga_autoActivityTracking=0x7f09000c;

		/**
		 * Flag indicating whether to report uncaught exceptions to GA
		 */
		public static final int ga_reportUncaughtExceptions=0x7f09000d;

		/**
		 * If true, hearing aid compatibility is enabled.
		 */
		public static final int hac_enabled=0x7f09000e;

		public static final int has_in_call_noise_suppression=0x7f09000f;

		public static final int ignore_sim_network_locked_events=0x7f090010;

		public static final int send_mic_mute_to_AudioManager=0x7f090011;

		/**
		 * If true, a "dismiss" button is shown for sim network lock unlock screen.
		 */
		public static final int sim_network_unlock_allow_dismiss=0x7f090012;

		/**
		 * If true, TTY mode is enabled.
		 */
		public static final int tty_enabled=0x7f090013;

		public static final int world_phone=0x7f090014;
	}

	public static final class attr {
		public static final int auxiliary_view_position=0x7f010038;
		public static final int bottom_image=0x7f01001e;
		public static final int changeNumButtonText=0x7f010007;
		public static final int checkable=0x7f010003;
		public static final int checked=0x7f010026;
		public static final int confirmMode=0x7f010008;
		public static final int confirm_logout=0x7f01003a;
		public static final int detailColumn=0x7f010013;
		public static final int detailSocialSummary=0x7f010004;
		public static final int disableButtonText=0x7f010006;
		public static final int done_button_background=0x7f010044;
		public static final int done_button_text=0x7f010042;
		public static final int drawable_padding=0x7f010023;
		public static final int enableButtonText=0x7f010005;
		public static final int extra_fields=0x7f01003f;
		public static final int fetch_user_info=0x7f01003b;
		public static final int foreground_color=0x7f010035;
		public static final int gcRadio=0x7f010009;
		public static final int headerBackground=0x7f010017;
		public static final int horizontalDivider=0x7f010015;
		public static final int horizontal_alignment=0x7f010039;
		public static final int icon=0x7f010011;
		public static final int imageheight=0x7f010022;
		public static final int imagewidth=0x7f010021;
		public static final int is_cropped=0x7f01004a;
		public static final int itemBackground=0x7f010018;
		public static final int itemIconDisabledAlpha=0x7f010019;
		public static final int itemTextAppearance=0x7f010014;
		public static final int left_image=0x7f01001f;
		public static final int left_tab_height=0x7f010028;
		public static final int left_tab_margine1=0x7f01002c;
		public static final int left_tab_margine2=0x7f01002d;
		public static final int left_tab_width=0x7f010029;
		public static final int left_thint_height=0x7f01002a;
		public static final int left_thint_tsize=0x7f01002b;
		public static final int login_text=0x7f01003c;
		public static final int logout_text=0x7f01003d;
		public static final int maxItems=0x7f01000d;
		public static final int maxItemsPerRow=0x7f01000c;
		public static final int maxRows=0x7f01000b;
		public static final int mimeType=0x7f01000f;
		public static final int moreIcon=0x7f01000e;
		public static final int multi_select=0x7f010034;
		public static final int object_id=0x7f010036;
		public static final int ocbutton_text=0x7f01001a;
		public static final int orientation=0x7f010025;
		public static final int preset_size=0x7f010049;
		public static final int quickContactWindowSize=0x7f010024;
		public static final int radius_in_meters=0x7f010045;
		public static final int reason=0x7f010002;
		public static final int remoteViews=0x7f010010;
		public static final int results_limit=0x7f010046;
		public static final int right_image=0x7f010020;
		public static final int right_tab_height=0x7f01002e;
		public static final int right_tab_margine1=0x7f010032;
		public static final int right_tab_margine2=0x7f010033;
		public static final int right_tab_width=0x7f01002f;
		public static final int right_thint_height=0x7f010030;
		public static final int right_thint_tsize=0x7f010031;
		public static final int rowHeight=0x7f01000a;
		public static final int search_text=0x7f010047;
		public static final int serviceClass=0x7f010001;
		public static final int show_pictures=0x7f01003e;
		public static final int show_search_box=0x7f010048;
		public static final int show_title_bar=0x7f010040;
		public static final int state_active=0x7f010000;
		public static final int style=0x7f010037;
		public static final int summaryColumn=0x7f010012;
		public static final int text=0x7f010027;
		public static final int textcolor=0x7f01001c;
		public static final int textsize=0x7f01001b;
		public static final int title_bar_background=0x7f010043;
		public static final int title_text=0x7f010041;
		public static final int top_image=0x7f01001d;
		public static final int verticalDivider=0x7f010016;
	}

	public static final class array {
		public static final int available_country_number=0x7f080021;
		public static final int config_virtualKeyVibePattern=0x7f080022;
		public static final int confirm_change_language=0x7f080023;
		public static final int confirm_change_language_cancel=0x7f080024;
		public static final int confirm_change_language_ok=0x7f080025;
		public static final int confirm_change_language_title=0x7f080026;
		public static final int credit_items_display_float=0x7f080027;
		public static final int credit_items_display_int=0x7f080028;
		public static final int credit_items_real_float=0x7f080029;
		public static final int credit_items_real_int=0x7f08002a;
		public static final int dialer_send_gift_dialog_item=0x7f08002b;
		public static final int domains=0x7f080000;
		public static final int facebook_login_setting_items=0x7f08002c;
		public static final int free_login_setting_items=0x7f08002d;
		public static final int free_user_payment_list=0x7f080001;
		public static final int locale_code=0x7f08002e;
		public static final int locale_name=0x7f08002f;
		public static final int month=0x7f080002;
		public static final int nations=0x7f080030;
		public static final int not_able_coupon_payment_list_kr=0x7f080003;
		public static final int not_able_coupon_payment_list_kr_2=0x7f080004;
		public static final int not_able_coupon_payment_list_kr_3=0x7f080005;
		public static final int not_able_coupon_payment_list_kr_4=0x7f080006;
		public static final int not_able_coupon_payment_list_kr_5=0x7f080007;
		public static final int not_able_coupon_payment_list_kr_display=0x7f080008;
		public static final int not_able_coupon_payment_list_kr_display_2=0x7f080009;
		public static final int not_able_coupon_payment_list_kr_display_3=0x7f08000a;
		public static final int not_able_coupon_payment_list_kr_display_4=0x7f08000b;
		public static final int not_able_coupon_payment_list_kr_display_5=0x7f08000c;
		public static final int not_able_coupon_payment_list_kr_smart=0x7f08000d;
		public static final int not_able_coupon_payment_list_kr_smart_4=0x7f08000e;
		public static final int not_able_coupon_payment_list_kr_smart_display=0x7f08000f;
		public static final int not_able_coupon_payment_list_kr_smart_display_4=0x7f080010;
		public static final int not_able_transfer_payment_list=0x7f080011;
		public static final int not_able_transfer_payment_list_display=0x7f080012;
		public static final int not_able_transfer_payment_list_kr=0x7f080013;
		public static final int not_able_transfer_payment_list_kr_display=0x7f080014;
		public static final int not_able_transfer_payment_list_kr_smart=0x7f080015;
		public static final int not_able_transfer_payment_list_kr_smart_display=0x7f080016;
		public static final int payment_list=0x7f080017;
		public static final int payment_list_display=0x7f080018;
		public static final int payment_list_kr=0x7f080019;
		public static final int payment_list_kr_display=0x7f08001a;
		public static final int payment_list_kr_smart=0x7f08001b;
		public static final int payment_list_kr_smart_display=0x7f08001c;
		public static final int setting_items=0x7f080031;
		public static final int smart_pit_list=0x7f08001d;
		public static final int smart_pit_list_display=0x7f08001e;
		public static final int smart_pit_number_yes_list=0x7f08001f;
		public static final int smart_pit_number_yes_list_display=0x7f080020;
		public static final int talk_time_available_country_code=0x7f080032;
		public static final int talk_time_available_country_number=0x7f080033;
		public static final int talk_time_available_country_unit=0x7f080034;
	}

	public static final class anim {
		public static final int connecting_call_left=0x7f040000;
		public static final int connecting_call_right=0x7f040001;
		public static final int launcher_spinner_animation=0x7f040002;
		public static final int voip_end=0x7f040003;
	}
}
