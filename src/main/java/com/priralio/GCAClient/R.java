package com.priralio.GCAClient;

public final class R {
	public static final class styleable {
		public static final int CallForwardEditPreference_reason = 1;
		public static final int CallForwardEditPreference_serviceClass = 0;
		public static final int ContactsCheckableLayout_checkable = 0;
		public static final int ContactsDataKind_detailColumn = 4;
		public static final int ContactsDataKind_detailSocialSummary = 0;
		public static final int ContactsDataKind_icon = 2;
		public static final int ContactsDataKind_mimeType = 1;
		public static final int ContactsDataKind_summaryColumn = 3;
		public static final int EditPhoneNumberPreference_changeNumButtonText = 2;
		public static final int EditPhoneNumberPreference_confirmMode = 3;
		public static final int EditPhoneNumberPreference_disableButtonText = 1;
		public static final int EditPhoneNumberPreference_enableButtonText = 0;
		public static final int GCRadio_gcRadio = 0;
		public static final int IconMenuView_maxItems = 3;
		public static final int IconMenuView_maxItemsPerRow = 2;
		public static final int IconMenuView_maxRows = 1;
		public static final int IconMenuView_moreIcon = 4;
		public static final int IconMenuView_rowHeight = 0;
		public static final int Mapping_detailColumn = 4;
		public static final int Mapping_icon = 2;
		public static final int Mapping_mimeType = 0;
		public static final int Mapping_remoteViews = 1;
		public static final int Mapping_summaryColumn = 3;
		public static final int MenuView_headerBackground = 3;
		public static final int MenuView_horizontalDivider = 1;
		public static final int MenuView_itemBackground = 4;
		public static final int MenuView_itemIconDisabledAlpha = 5;
		public static final int MenuView_itemTextAppearance = 0;
		public static final int MenuView_verticalDivider = 2;
		public static final int OCButton_bottom_image = 4;
		public static final int OCButton_drawable_padding = 9;
		public static final int OCButton_imageheight = 8;
		public static final int OCButton_imagewidth = 7;
		public static final int OCButton_left_image = 5;
		public static final int OCButton_ocbutton_text = 0;
		public static final int OCButton_right_image = 6;
		public static final int OCButton_textcolor = 2;
		public static final int OCButton_textsize = 1;
		public static final int OCButton_top_image = 3;
		public static final int QuickContactBadge_quickContactWindowSize = 0;
		public static final int SlideSwitch_checked = 1;
		public static final int SlideSwitch_orientation = 0;
		public static final int SlideSwitch_text = 2;
		public static final int SlidingTab_left_tab_height = 1;
		public static final int SlidingTab_left_tab_margine1 = 5;
		public static final int SlidingTab_left_tab_margine2 = 6;
		public static final int SlidingTab_left_tab_width = 2;
		public static final int SlidingTab_left_thint_height = 3;
		public static final int SlidingTab_left_thint_tsize = 4;
		public static final int SlidingTab_orientation = 0;
		public static final int SlidingTab_right_tab_height = 7;
		public static final int SlidingTab_right_tab_margine1 = 11;
		public static final int SlidingTab_right_tab_margine2 = 12;
		public static final int SlidingTab_right_tab_width = 8;
		public static final int SlidingTab_right_thint_height = 9;
		public static final int SlidingTab_right_thint_tsize = 10;
		public static final int com_facebook_friend_picker_fragment_multi_select = 0;
		public static final int com_facebook_like_view_auxiliary_view_position = 3;
		public static final int com_facebook_like_view_foreground_color = 0;
		public static final int com_facebook_like_view_horizontal_alignment = 4;
		public static final int com_facebook_like_view_object_id = 1;
		public static final int com_facebook_like_view_style = 2;
		public static final int com_facebook_login_view_confirm_logout = 0;
		public static final int com_facebook_login_view_fetch_user_info = 1;
		public static final int com_facebook_login_view_login_text = 2;
		public static final int com_facebook_login_view_logout_text = 3;
		public static final int com_facebook_picker_fragment_done_button_background = 6;
		public static final int com_facebook_picker_fragment_done_button_text = 4;
		public static final int com_facebook_picker_fragment_extra_fields = 1;
		public static final int com_facebook_picker_fragment_show_pictures = 0;
		public static final int com_facebook_picker_fragment_show_title_bar = 2;
		public static final int com_facebook_picker_fragment_title_bar_background = 5;
		public static final int com_facebook_picker_fragment_title_text = 3;
		public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
		public static final int com_facebook_place_picker_fragment_results_limit = 1;
		public static final int com_facebook_place_picker_fragment_search_text = 2;
		public static final int com_facebook_place_picker_fragment_show_search_box = 3;
		public static final int com_facebook_profile_picture_view_is_cropped = 1;
		public static final int com_facebook_profile_picture_view_preset_size = 0;

		/**
		 * Attributes that can be used with a ContactsDataKind:
		 * detailSocialSummary, mimeType, icon, summaryColumn, detailColumn.
		 */
		public static final int[] ContactsDataKind = { 0x7f010004,
				0x7f01000f, 0x7f010011, 0x7f010012,
				0x7f010013 };

		/**
		 * Attributes that can be used with a Mapping:
		 * mimeType, remoteViews, icon, summaryColumn, detailColumn.
		 */
		public static final int[] Mapping = { 0x7f01000f,
				0x7f010010, 0x7f010011, 0x7f010012,
				0x7f010013 };

		/**
		 * Attributes that can be used with a QuickContactBadge: quickContactWindowSize.
		 */
		public static final int[] QuickContactBadge = { 0x7f010024 };

		/**
		 * Attributes that can be used with a ContactsCheckableLayout: checkable.
		 */
		public static final int[] ContactsCheckableLayout = { 0x7f010003 };

		public static final int[] TabWidget = {};

		/**
		 * <p>Attributes that can be used with a SlidingTab.
		 * <p>This corresponds to the attributes under SlidingTab
		 */
		public static final int[] SlidingTab = {
			0x7f010025,
			0x7f010028,
			0x7f010029,
			0x7f01002a,
			0x7f01002b,
			0x7f01002c,
			0x7f01002d,
			0x7f01002e,
			0x7f01002f,
			0x7f010030,
			0x7f010031,
			0x7f010032,
			0x7f010033
			};
		
		
		public static final int[] SlideSwitch = { 0x7f010025, 0x7f010026, 0x7f010027 };
		
		
		public static final int[] GCRadio = { 0x7f010009 };
		
		public static final int[] OCButton = {
				0x7f01001a,
				0x7f01001b, 0x7f01001c,
				0x7f01001d,
				0x7f01001e,
				0x7f01001f,
				0x7f010020,
				0x7f010021,
				0x7f010022,
				0x7f010023
				};

		public static final int[] com_facebook_friend_picker_fragment = { 0x7f010034 };

		public static final int[] com_facebook_login_view = {
				0x7f01003a, 0x7f01003b,
				0x7f01003c, 0x7f01003d };
		
		public static final int[] com_facebook_like_view = {
			0x7f010035, 0x7f010036,
			0x7f010037, 0x7f010038,
			0x7f010039 };
		
		public static final int[] com_facebook_picker_fragment = { 0x7f01003e,
			0x7f01003f, 0x7f010040, 0x7f010041,
			0x7f010042, 0x7f010043,
			0x7f010044 };

		public static final int[] com_facebook_place_picker_fragment = {
			0x7f010045, 0x7f010046, 0x7f010047,
			0x7f010048 };

		public static final int[] com_facebook_profile_picture_view = {
			0x7f010049, 0x7f01004a };

		/**
		 * Attributes that can be used with a CallForwardEditPreference: serviceClass, reason.
		 */
		public static final int[] CallForwardEditPreference = {
				0x7f010001,
				0x7f010002
				};

		/**
		 * Attributes that can be used with a EditPhoneNumberPreference:
		 * enableButtonText, disableButtonText, changeNumButtonText, confirmMode.
		 */
		public static final int[] EditPhoneNumberPreference = {
				0x7f010005,
				0x7f010006,
				0x7f010007,
				0x7f010008
				};

		/**
		 * Attributes that can be used with a MenuView:
		 * itemTextAppearance, horizontalDivider, verticalDivider,
		 * headerBackground, itemBackground, itemIconDisabledAlpha.
		 */
		public static final int[] MenuView = {
				0x7f010014,
				0x7f010015,
				0x7f010016,
				0x7f010017,
				0x7f010018,
				0x7f010019
				};

		/**
		 * Attributes that can be used with a IconMenuView:
		 * rowHeight, maxRows, maxItemsPerRow, maxItems, moreIcon.
		 */
		public static final int[] IconMenuView = {
				0x7f01000a,
				0x7f01000b, 0x7f01000c,
				0x7f01000d,
				0x7f01000e
				};
	}

	public static final class style {
		public static final int more_main_btn_shadow = 0x7f0d0015;
		public static final int com_facebook_loginview_default_style = 0x7f0d000e;
		public static final int com_facebook_loginview_silver_style = 0x7f0d000f;
		public static final int DialpadHorizontalLineStyle = 0x7f0d0000;
		public static final int DialpadNumberAreaStyle = 0x7f0d0001;
		public static final int DialpadNumberAreaStyleHdip = 0x7f0d0002;
		public static final int DialpadNumberAreaStyleXdpi1024x768 = 0x7f0d0003;
		public static final int DialpadNumberLayoutStyle = 0x7f0d0004;
		public static final int DialpadNumberLayoutStyleHdpi = 0x7f0d0005;
		public static final int DialpadNumberLayoutStyleXdpi1024x768 = 0x7f0d0006;
		public static final int DialpadVerticalLineStyle = 0x7f0d0007;
		public static final int DialtactsDialpadButtonStyle = 0x7f0d0008;
		public static final int DialtactsTheme = 0x7f0d0009;
		public static final int IconMenu = 0x7f0d000a;
		public static final int OnlyProgressWheel = 0x7f0d000b;
		public static final int Theme_Translucent = 0x7f0d000c;
		public static final int bold_text_shadow = 0x7f0d000d;
		public static final int home_fav_name_shadow = 0x7f0d0010;
		public static final int home_icon_shadow = 0x7f0d0011;
		public static final int home_lable_shadow = 0x7f0d0012;
		public static final int home_value_shadow = 0x7f0d0013;
		public static final int login_text_shadow = 0x7f0d0014;
		public static final int normal_text_shadow = 0x7f0d0016;
		public static final int tooltip_bubble_text = 0x7f0d0017;
		public static final int tt_txt_bold_shadow = 0x7f0d0018;
	}

	public static final class string {

		public static final int auth_info_title = 0x7f06002c;
		public static final int auth_info_sub_title = 0x7f06002b;
		public static final int client_app_name = 0x7f06006e;
		
		// for call screen
		public static final int call_voice_resource = 0x7f06005a;
		public static final int call_voice_resource_type_earpeice = 0x7f06005c;
		public static final int call_voice_resource_type_speaker = 0x7f06005e;
		public static final int call_voice_resource_type_bluetooth = 0x7f06005b;
		public static final int call_voice_resource_type_mute = 0x7f06005d;
		
		public static final int confCall = 0x7f06006f;
		
		public static final int callFailed_powerOff = 0x7f060051;
		public static final int callFailed_simError = 0x7f060052;

		public static final int cs_select_menu_txt = 0x7f0600bd;
		public static final int cs_select_menu_callcenter = 0x7f0600bb;
		public static final int cs_select_menu_message = 0x7f0600bc;

		// contacts
		public static final int contacts_initial = 0x7f060085;
		public static final int contacts_invite_description = 0x7f06008a;
		public static final int contacts_invite_description2 = 0x7f06008b;
		public static final int contacts_invite_message = 0x7f06008c;
		public static final int contacts_invite = 0x7f060088;
		public static final int contacts_account = 0x7f060070;
		public static final int contacts_bring_contacts = 0x7f060077;
		public static final int contacts_tt = 0x7f0600a6;
		public static final int contacts_ct = 0x7f06007e;
		public static final int contacts_addressbook = 0x7f060076;
		public static final int contacts_instruction_for_shortcut = 0x7f060087;
		public static final int contacts_shortcut = 0x7f0600a4;
		public static final int contacts_no_friends_description = 0x7f060094;
		public static final int contacts_add_new_contact = 0x7f060073;
		public static final int contacts_new_number_instruction = 0x7f060092;
		public static final int contacts_name = 0x7f06008e;
		public static final int contacts_edit = 0x7f060082;
		public static final int contacts_number = 0x7f060095;
		public static final int contacts_save = 0x7f060098;
		public static final int contacts_cancel = 0x7f060079;
		public static final int contacts_call = 0x7f060078;
		public static final int contacts_network_unavailable = 0x7f060091;
		public static final int contacts_server_error = 0x7f0600a2;
		public static final int contacts_network_error = 0x7f06008f;
		public static final int contacts_create_shortcut = 0x7f06007c;
		public static final int contacts_created_shortcut = 0x7f06007d;
		public static final int contacts_add_to_app_contacts = 0x7f060075;
		public static final int contacts_instruction_for_get_contacts_from_oem = 0x7f060086;
		public static final int contacts_saved_to_contacts = 0x7f06009a;
		public static final int contacts_saved_to_address = 0x7f060099;
		public static final int contacts_add_server_invalid_response = 0x7f060074;
		public static final int contacts_search_empty = 0x7f06009b;
		public static final int contacts_searching_result = 0x7f06009f;
		public static final int contacts_invite_sent = 0x7f06008d;
		public static final int contacts_add_invite_contact = 0x7f060072;
		public static final int contacts_invite_already_sent = 0x7f060089;
		public static final int contacts_server_invalid_response = 0x7f0600a3;
		public static final int contacts_searching = 0x7f06009c;
		public static final int contacts_unknown_name = 0x7f0600a7;
		public static final int contacts_add_friends_instruction = 0x7f060071;
		public static final int contacts_confirm_deleting = 0x7f06007b;
		public static final int contacts_delete = 0x7f060080;
		public static final int contacts_edit_to_contacts = 0x7f060083;
		public static final int contacts_select_all = 0x7f0600a0;
		public static final int contacts_delete_all = 0x7f060081;
		public static final int contacts_confirm_delete_all = 0x7f06007a;
		public static final int contacts_enter_number_without_nation_code = 0x7f060084;
		public static final int contacts_no_country = 0x7f060093;
		public static final int contacts_send = 0x7f0600a1;
		public static final int contacts_searching_instruction = 0x7f06009e;
		public static final int contacts_searching_count = 0x7f06009d;
		public static final int agreement_title = 0x7f06001c;
		public static final int contacts_stop = 0x7f0600a5;
		public static final int contacts_deledted = 0x7f06007f;

		public static final int call_vt_add_alert_title = 0x7f060060;
		public static final int call_3g_add_alert_title = 0x7f060053;
		public static final int call_3g_dial_alert_title = 0x7f060054;
		public static final int call_voip_add_alert_title = 0x7f06005f;

		public static final int card_title_in_call = 0x7f060069;

		public static final int call_lost = 0x7f060058;

		public static final int call_dial_alert = 0x7f060056;
		public static final int call_dial_text = 0x7f060057;

		public static final int callFailed_cb_enabled = 0x7f060048;

		public static final int callFailed_dsac_restricted = 0x7f06004a;
		public static final int callFailed_dsac_restricted_emergency = 0x7f06004b;
		public static final int callFailed_dsac_restricted_normal = 0x7f06004c;

		public static final int call_no_network_toast_message = 0x7f060059;

		// CountryCode_view
		public static final int country_code = 0x7f0600a8;
		public static final int country_code_initial = 0x7f0600ae;
		public static final int country_code_cable = 0x7f0600a9;
		public static final int country_code_wireless = 0x7f0600b0;
		public static final int country_code_favorite = 0x7f0600aa;
		public static final int absent_num = 0x7f06001b;

		public static final int ctn_certi_number = 0x7f0600e9;
		public static final int ctn_certi_number_noti = 0x7f0600ec;
		public static final int ctn_certi_number_description = 0x7f0600ea;
		public static final int ctn_certi_number_invalid = 0x7f0600eb;
		public static final int ctn_certi_button = 0x7f0600e7;
		public static final int ctn_certi_timeover = 0x7f0600ee;
		public static final int ctn_certi_complete = 0x7f0600e8;
		public static final int ctn_certi_over_limit = 0x7f0600ed;
		public static final int ctn_app_exit_message = 0x7f0600e6;

		// facebook
		public static final int com_facebook_loginview_log_in_button = 0x7f060007;
		public static final int com_facebook_loginview_log_out_button = 0x7f060009;

		// ct
		public static final int ct_title = 0x7f0600d7;
		public static final int ct_title_text = 0x7f0600d8;
		public static final int ct_description = 0x7f0600c7;
		public static final int ct_ct_description = 0x7f0600c5;
		public static final int ct_default_message = 0x7f0600c6;
		public static final int ct_received_title = 0x7f0600ce;
		public static final int ct_transfer_guide = 0x7f0600e3;

		public static final int ctn_country_number_hint = 0x7f0600f0;

		// for call screen
		public static final int call_add_alert = 0x7f060055;
		public static final int card_title_on_hold = 0x7f06006c;

		public static final int calling_via_template = 0x7f060061;

		public static final int callFailed_outOfService = 0x7f060050;
		public static final int callFailed_fdn_only = 0x7f06004d;

		public static final int callFailed_limitExceeded = 0x7f06004e;

		public static final int callFailed_congestion = 0x7f060049;

		public static final int callFailed_noSignal = 0x7f06004f;

		public static final int card_title_incoming_call_voip = 0x7f06006b;

		// for CT
		public static final int ct_received_credit = 0x7f0600cd;

		// bonus point
		public static final int bonus_point_title = 0x7f060047;
		public static final int bonus_point_noti_able = 0x7f060043;

		public static final int bonus_point_dialog_close = 0x7f060038;

		public static final int bonus_point_more_btn_txt = 0x7f060041;

		public static final int bonus_point_description = 0x7f060033;

		public static final int ctn_country_number = 0x7f0600ef;
		public static final int ctn_country_number_set = 0x7f0600f1;

		public static final int bonus_point_description_txt_float = 0x7f060037;
		public static final int ct_id_hint = 0x7f0600c8;

		public static final int credit_guide = 0x7f0600b2;

		public static final int com_facebook_nearby = 0x7f06000d;

		public static final int com_facebook_like_button_liked = 0x7f060348;
		public static final int com_facebook_like_button_not_liked = 0x7f060349;

		public static final int com_facebook_tooltip_default = 0x7f06034a;
		public static final int com_facebook_choose_friends = 0x7f060000;
		public static final int com_facebook_loading = 0x7f060005;
		public static final int com_facebook_image_download_unknown_error = 0x7f060002;
		public static final int com_facebook_internet_permission_error_message = 0x7f060003;
		public static final int com_facebook_internet_permission_error_title = 0x7f060004;

		// country code guide
		public static final int country_code_option_menu_guide_title = 0x7f0600af;
		public static final int country_code_guide_title = 0x7f0600ad;
		public static final int country_code_guide_summary = 0x7f0600ac;
		public static final int country_code_guide_close = 0x7f0600ab;

		public static final int bonus_point_description_home = 0x7f060035;

		public static final int bonus_point_shortage = 0x7f060046;
		public static final int cp_received_point = 0x7f0600b1;
        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f060001;
        public static final int com_facebook_loginview_cancel_action = 0x7f060006;
        public static final int com_facebook_loginview_log_out_action = 0x7f060008;
        public static final int com_facebook_loginview_logged_in_as = 0x7f06000a;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f06000b;
        public static final int com_facebook_logo_content_description = 0x7f06000c;
        public static final int com_facebook_picker_done_button_text = 0x7f06000e;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f06000f;
        public static final int com_facebook_placepicker_subtitle_format = 0x7f060010;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f060011;
        public static final int com_facebook_requesterror_password_changed = 0x7f060012;
        public static final int com_facebook_requesterror_permissions = 0x7f060013;
        public static final int com_facebook_requesterror_reconnect = 0x7f060014;
        public static final int com_facebook_requesterror_relogin = 0x7f060015;
        public static final int com_facebook_requesterror_web_login = 0x7f060016;
        public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f060017;
        public static final int com_facebook_usersettingsfragment_logged_in = 0x7f060018;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f060019;
        public static final int app_id = 0x7f060347;

        public static final int change_sendout_pw = 0x7f06006d;

		public static final int Restart_recharge_complete = 0x7f06001a;
		public static final int auth_info_btn_cancel = 0x7f06001d;
		public static final int auth_info_btn_ok = 0x7f06001e;
		public static final int auth_info_group1_message1 = 0x7f06001f;
		public static final int auth_info_group1_title = 0x7f060020;
		public static final int auth_info_group2_message1 = 0x7f060021;
		public static final int auth_info_group2_message2 = 0x7f060022;
		public static final int auth_info_group2_title = 0x7f060023;
		public static final int auth_info_group3_message1 = 0x7f060024;
		public static final int auth_info_group3_title = 0x7f060025;
		public static final int auth_info_group4_message1 = 0x7f060026;
		public static final int auth_info_group4_title = 0x7f060027;
		public static final int auth_info_group5_message1 = 0x7f060028;
		public static final int auth_info_group5_title = 0x7f060029;
		public static final int auth_info_message = 0x7f06002a;
		public static final int bonus_point_BP = 0x7f06002d;
		public static final int bonus_point_change_to_credit = 0x7f06002e;
		public static final int bonus_point_convert_complete = 0x7f06002f;
		public static final int bonus_point_convert_fail_code1 = 0x7f060030;
		public static final int bonus_point_convert_fail_code2 = 0x7f060031;
		public static final int bonus_point_convert_fail_code3 = 0x7f060032;
		public static final int bonus_point_description_float = 0x7f060034;
		public static final int bonus_point_description_txt = 0x7f060036;
		public static final int bonus_point_dialog_title = 0x7f060039;
		public static final int bonus_point_dialog_txt1 = 0x7f06003a;
		public static final int bonus_point_dialog_txt2 = 0x7f06003b;
		public static final int bonus_point_dialog_txt3 = 0x7f06003c;
		public static final int bonus_point_dialog_txt4 = 0x7f06003d;
		public static final int bonus_point_dialog_txt5 = 0x7f06003e;
		public static final int bonus_point_dialog_txt6 = 0x7f06003f;
		public static final int bonus_point_id = 0x7f060040;
		public static final int bonus_point_mycredit = 0x7f060042;
		public static final int bonus_point_noti_disable = 0x7f060044;
		public static final int bonus_point_point = 0x7f060045;
		public static final int card_title_call_ended_voip = 0x7f060062;
		public static final int card_title_conf_call = 0x7f060063;
		public static final int card_title_dialing_voip = 0x7f060064;
		public static final int card_title_group_call = 0x7f060065;
		public static final int card_title_group_call_extra_format = 0x7f060066;
		public static final int card_title_group_call_voip = 0x7f060067;
		public static final int card_title_hanging_up_voip = 0x7f060068;
		public static final int card_title_in_progress_voip = 0x7f06006a;
		public static final int config_export_dir = 0x7f06034b;
		public static final int config_export_extensions_to_consider = 0x7f06034c;
		public static final int config_export_file_extension = 0x7f06034d;
		public static final int config_export_file_prefix = 0x7f06034e;
		public static final int config_export_file_suffix = 0x7f06034f;
		public static final int config_export_vcard_type = 0x7f060350;
		public static final int config_import_vcard_type = 0x7f060351;
		public static final int contacts_network_no_response = 0x7f060090;
		public static final int contacts_popup_client_not_in_other_call = 0x7f060096;
		public static final int contacts_popup_client_not_in_voip_call = 0x7f060097;
		public static final int credit_guide2 = 0x7f0600b3;
		public static final int cs_content = 0x7f0600b4;
		public static final int cs_content_hint = 0x7f0600b5;
		public static final int cs_gc_facebook_btn_txt = 0x7f0600b6;
		public static final int cs_gc_homepage_btn_txt = 0x7f0600b7;
		public static final int cs_my_history = 0x7f0600b8;
		public static final int cs_receiver = 0x7f0600b9;
		public static final int cs_receiver_hint = 0x7f0600ba;
		public static final int cs_send = 0x7f0600be;
		public static final int cs_sender = 0x7f0600bf;
		public static final int cs_transfer_complete = 0x7f0600c0;
		public static final int ct_choose_credit = 0x7f0600c1;
		public static final int ct_choose_receiver = 0x7f0600c2;
		public static final int ct_confirm_passwd = 0x7f0600c3;
		public static final int ct_credit = 0x7f0600c4;
		public static final int ct_input_message = 0x7f0600c9;
		public static final int ct_input_message_hint = 0x7f0600ca;
		public static final int ct_invalid = 0x7f0600cb;
		public static final int ct_invalid_iphone = 0x7f0600cc;
		public static final int ct_receiver = 0x7f0600cf;
		public static final int ct_recharge = 0x7f0600d0;
		public static final int ct_recharge_message = 0x7f0600d1;
		public static final int ct_reply_btn = 0x7f0600d2;
		public static final int ct_reply_imoticon = 0x7f0600d3;
		public static final int ct_reply_message = 0x7f0600d4;
		public static final int ct_send_credit = 0x7f0600d5;
		public static final int ct_shortage_noti = 0x7f0600d6;
		public static final int ct_transfer_complete = 0x7f0600d9;
		public static final int ct_transfer_fail_code1 = 0x7f0600da;
		public static final int ct_transfer_fail_code11 = 0x7f0600db;
		public static final int ct_transfer_fail_code12 = 0x7f0600dc;
		public static final int ct_transfer_fail_code13 = 0x7f0600dd;
		public static final int ct_transfer_fail_code2 = 0x7f0600de;
		public static final int ct_transfer_fail_code3 = 0x7f0600df;
		public static final int ct_transfer_fail_code4 = 0x7f0600e0;
		public static final int ct_transfer_fail_code5 = 0x7f0600e1;
		public static final int ct_transfer_fail_code6 = 0x7f0600e2;
		public static final int ct_valid_id = 0x7f0600e4;
		public static final int ct_valid_num = 0x7f0600e5;
	}

}
