package com.syleno.tools.general.android.development;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int app_icon=0x7f020001;
		public static final int btn_help=0x7f02000f;
		public static final int btn_m=0x7f020011;
		
		public static final int logo_menue=0x7f02002c;
		public static final int logo_mgray=0x7f02002d;
		public static final int logo_mgreen=0x7f02002e;

		public static final int btn_info=0x7f020010;
		
		public static final int chicken=0x7f020019;
		public static final int popup_blue=0x7f02003e;
		public static final int button_menu_blue=0x7f020012;
		public static final int button_play=0x7f020014;
		public static final int button_play_blue=0x7f020015;
		public static final int motherlaw=0x7f020036;
		public static final int presents=0x7f020040;
		public static final int nerd=0x7f020037;
		public static final int ditz=0x7f02001f;
		public static final int hotwitch=0x7f020028;
		public static final int uglywitch=0x7f020055;
		public static final int door_closed=0x7f020023;
		public static final int door7=0x7f020022;
		public static final int door10=0x7f020020;
		public static final int door12=0x7f020021;
		public static final int hat=0x7f020025;
		public static final int cutedress=0x7f02001c;
		public static final int pink=0x7f02003b;
		public static final int pinklean=0x7f02003c;
		public static final int talk=0x7f020050;
		public static final int knock=0x7f02002b;
		public static final int opencoat=0x7f02003a;
		public static final int crotchguy=0x7f02001b;
		public static final int whiteshorts=0x7f020056;
		public static final int tightpants=0x7f020052;
		public static final int cleaningwoman=0x7f02001a;
		public static final int tophat=0x7f020053;
		public static final int sexyleather=0x7f020047;
		public static final int uglynails=0x7f020054;
		public static final int punk=0x7f020041;
		public static final int jeans=0x7f020029;
		public static final int stethoscope=0x7f02004c;
		public static final int blueseethrough=0x7f02000e;
		public static final int blueblanket=0x7f02000b;
		public static final int bluecasual=0x7f02000c;
		public static final int blackdress=0x7f020006;
		public static final int knife=0x7f02002a;
		public static final int fistshake=0x7f020024;
		public static final int anime=0x7f020000;
		public static final int sudentturn=0x7f02004e;
		public static final int deviltail=0x7f02001e;
		public static final int devilleather=0x7f02001d;
		public static final int yellow=0x7f020058;
		public static final int yell=0x7f020057;
		public static final int sunhat=0x7f02004f;
		public static final int blueribbon=0x7f02000d;
		public static final int schoolgirl=0x7f020046;
		public static final int blackback=0x7f020005;
		public static final int reddress=0x7f020042;
		public static final int redruffles=0x7f020044;
		public static final int nudetorso=0x7f020038;
		public static final int bikini=0x7f020004;
		public static final int studentturn=0x7f02004d;
		public static final int holler=0x7f020027;
		public static final int pinkpose=0x7f02003d;
		public static final int thong=0x7f020051;
		public static final int sign=0x7f020049;
		public static final int shopper=0x7f020048;
		public static final int nun=0x7f020039;
		public static final int heelup=0x7f020026;
		public static final int maidclevage=0x7f02002f;
		public static final int maidcurlers=0x7f020030;
		public static final int maidduster=0x7f020031;
		public static final int smallshirt=0x7f02004a;
		public static final int blacknetting=0x7f020008;
		public static final int blacklegs=0x7f020007;
		public static final int blond=0x7f020009;
		public static final int blondshort=0x7f02000a;
		public static final int redskirt=0x7f020045;
		public static final int mandress=0x7f020032;
		public static final int redhair=0x7f020043;
		public static final int meter=0x7f020033;
		public static final int meterline=0x7f020035;
		public static final int meter_bars=0x7f020034;
		public static final int attitude=0x7f020002;
		public static final int bend=0x7f020003;
		public static final int button_menu_red=0x7f020013;
		public static final int button_play_red=0x7f020016;
		public static final int popup_red=0x7f02003f;
		public static final int button_skip=0x7f020017;
		public static final int button_skip_down=0x7f020018;
		
		public static final int splash=0x7f02004b;
	}
	public static final class id {
		public static final int frameView1  = 0x7f070000;
		public static final int mycanvas 	= 0x7f070001;
		public static final int relativeLayout1 = 0x7f070002;
		public static final int text = 0x7f070003;		
		public static final int adview = 0x7f070004;
	}
	public static final class layout {
		public static final int main=0x7f030001;
	    public static final int canvas_layout=0x7f030000;
	}
	public static final class array {
		public static final int girltext = 0x7f060000;
	}
	public static final class raw {
		public static final int buzzer 		= 0x7f040000;
		public static final int door_close 	= 0x7f040001;
		public static final int door_open 	= 0x7f040002;
		public static final int doorbell 	= 0x7f040003;
		public static final int dud 		= 0x7f040004;
		public static final int knock 		= 0x7f040005;
		public static final int lose 		= 0x7f040006;
		public static final int whistle 	= 0x7f040007;
		public static final int whistle1 	= 0x7f040008;
		public static final int whistle2 	= 0x7f040009;
		public static final int win 		= 0x7f04000a;
	}
	public static final class string {
		public static final int app_name 				= 0x7f050007;
		public static final int fdbk_title 				= 0x7f050000;
		public static final int fdbk_pos 				= 0x7f050002;
		public static final int fdbk_neg 				= 0x7f050003;
		public static final int fdbk_send 				= 0x7f050005;		
		public static final int fdbk_close 				= 0x7f050006;
		public static final int fdbk_msg 				= 0x7f050001;
		public static final int fdbk_exception 			= 0x7f050004;
		
		public static final int menu_start             	= 0x7f050008;
		public static final int menu_stop              	= 0x7f050009;
		public static final int menu_pause     			= 0x7f05000a;
		public static final int menu_resume     		= 0x7f05000b;
		public static final int menu_easy     			= 0x7f05000c;
		public static final int menu_medium     		= 0x7f05000d;
		public static final int menu_hard     			= 0x7f05000e;
		public static final int menu_insane    			= 0x7f05000f;
		public static final int mode_ready             	= 0x7f050010;
		public static final int mode_pause             	= 0x7f050011;
		public static final int message_gameover       	= 0x7f050012;
		public static final int message_stopped        	= 0x7f050013;
		public static final int message_level          	= 0x7f050014;
		public static final int message_failure        	= 0x7f050015;
		public static final int message_score          	= 0x7f050016;
		public static final int message_highscore      	= 0x7f050018;
		public static final int main_layout_text       	= 0x7f050017;
		public static final int splash_intro_time      	= 0x7f050019;
		public static final int splash_intro_count     	= 0x7f05001a;
		public static final int option_male            	= 0x7f05001b;
		public static final int option_female          	= 0x7f05001c;
		public static final int message_complete       	= 0x7f05001d;
		public static final int option_continue        	= 0x7f05001e;
		public static final int option_replay          	= 0x7f05001f;
		public static final int option_next            	= 0x7f050020;
		public static final int option_menu            	= 0x7f050021;
		public static final int message_tryagain       	= 0x7f050022;
		public static final int option_play            	= 0x7f050023;
		public static final int message_bonus          	= 0x7f050024;
		public static final int message_bonus_score    	= 0x7f050025;
		public static final int message_youwin         	= 0x7f050026;
		public static final int message_bestscore      	= 0x7f050027;
		public static final int message_congratulations = 0x7f050028;
		public static final int message_time           	= 0x7f050029;
		public static final int message_player         	= 0x7f05002a;
		public static final int message_youlose        	= 0x7f05002b;
		public static final int message_losevampire     = 0x7f05002c;
		public static final int message_getready       	= 0x7f05002d;
		public static final int message_victory        	= 0x7f05002e;
		public static final int message_skip         	= 0x7f05002f;
		public static final int message_open         	= 0x7f050030;		
	}
}
