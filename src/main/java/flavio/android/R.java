package flavio.android;

public final class R {
    public static final class style {
        public static final int MyActionBarTabStyle=0x7f060000;
        public static final int Theme_AndroidDevelopers=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_version=0x7f050001;
        public static final int avvio_offline=0x7f050002;
        public static final int connection_error=0x7f050003;
        public static final int info=0x7f050004;
        public static final int json_PP=0x7f050005;
        public static final int json_news=0x7f050006;
        public static final int json_newsConcorsi=0x7f050007;
        public static final int json_newsOM=0x7f050008;
        public static final int label1=0x7f050009;
        public static final int label2=0x7f05000a;
        public static final int label3=0x7f05000b;
        public static final int label4=0x7f05000c;
        public static final int label5=0x7f05000d;
        public static final int nuoveNews=0x7f05000e;
        public static final int nuoveNewsConcorsi=0x7f05000f;
        public static final int nuoveNewsOM=0x7f050010;
        public static final int nuoveNewsPP=0x7f050011;
        public static final int offline=0x7f050012;
        public static final int preferiti_add=0x7f050013;
        public static final int preferiti_off=0x7f050014;
        public static final int preferiti_on=0x7f050015;
        public static final int preferiti_remove=0x7f050016;
        public static final int primoavvio=0x7f050017;
    }
    public static final class menu {
        public static final int preferiti=0x7f070000;
        public static final int share=0x7f070001;
    }
    public static final class layout {
        public static final int dettagliofotogallery=0x7f030000;
        public static final int dettaglionews=0x7f030001;
        public static final int dettaglionewsconcorsi=0x7f030002;
        public static final int dettaglionewsom=0x7f030003;
        public static final int dettaglioprimopiano=0x7f030004;
        public static final int fotogallery=0x7f030005;
        public static final int info=0x7f030006;
        public static final int main=0x7f030007;
        public static final int newsconcorsilistitem=0x7f030008;
        public static final int newslistitem=0x7f030009;
        public static final int newsomlistitem=0x7f03000a;
        public static final int primopianolistitem=0x7f03000b;
        public static final int splashscreen=0x7f03000c;
        public static final int tab1=0x7f03000d;
        public static final int tab2=0x7f03000e;
        public static final int tab3=0x7f03000f;
        public static final int tab4=0x7f030010;
        public static final int tablayout=0x7f030011;
        public static final int webviewnews=0x7f030012;
    }
    public static final class id {
        public static final int AboutWebView=0x7f080010;
        public static final int DettNewsConcorsiWebView=0x7f080008;
        public static final int DettNewsWebView=0x7f080005;
        public static final int NewsConcorsiListViewId=0x7f080024;
        public static final int NewsListViewId=0x7f080020;
        public static final int NewsOMLayout=0x7f080009;
        public static final int NewsOMListViewId=0x7f080022;
        public static final int PBfotogallery=0x7f080001;
        public static final int PPLayout=0x7f08000c;
        public static final int PPListViewId=0x7f08001e;
        public static final int ProgressBarNews=0x7f080004;
        public static final int ProgressBarNewsConcorsi=0x7f080007;
        public static final int ProgressBarNewsOM=0x7f08000b;
        public static final int ProgressBarPP=0x7f08000e;
        public static final int ProgressBarWebView=0x7f080028;
        public static final int ProgressLayoutNews=0x7f080003;
        public static final int ProgressLayoutNewsConcorsi=0x7f080006;
        public static final int ProgressLayoutNewsOM=0x7f08000a;
        public static final int ProgressLayoutPP=0x7f08000d;
        public static final int ProgressLayoutWebView=0x7f080027;
        public static final int RLfotogallery=0x7f080000;
        public static final int WebViewNews=0x7f080029;
        public static final int addpreferiti=0x7f08002c;
        public static final int doveQuandoNews=0x7f080013;
        public static final int doveQuandoNewsConcorsi=0x7f080011;
        public static final int doveQuandoNewsOM=0x7f080017;
        public static final int doveQuandoPrimoPiano=0x7f08001b;
        public static final int imgNewsOM=0x7f080016;
        public static final int imgPrimoPiano=0x7f08001a;
        public static final int imgTab=0x7f080025;
        public static final int imgfotogallery=0x7f080002;
        public static final int menu=0x7f08002b;
        public static final int pager_container=0x7f08000f;
        public static final int preferiti=0x7f08002a;
        public static final int progressImgOM=0x7f080015;
        public static final int progressImgPP=0x7f080019;
        public static final int share=0x7f08002d;
        public static final int tab1=0x7f08001d;
        public static final int tab2=0x7f08001f;
        public static final int tab3=0x7f080021;
        public static final int tab4=0x7f080023;
        public static final int titoloNews=0x7f080014;
        public static final int titoloNewsConcorsi=0x7f080012;
        public static final int titoloNewsOM=0x7f080018;
        public static final int titoloPrimoPiano=0x7f08001c;
        public static final int txtTab=0x7f080026;
    }
    public static final class drawable {
        public static final int about_ministero=0x7f020000;
        public static final int actionbar_tab_bg=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int blank=0x7f020003;
        public static final int hidden=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int img_list_placeholder=0x7f020006;
        public static final int info=0x7f020007;
        public static final int navigation_expand=0x7f020008;
        public static final int placeholder_offline=0x7f020009;
        public static final int preferiti_off=0x7f02000a;
        public static final int preferiti_on=0x7f02000b;
        public static final int rating_important=0x7f02000c;
        public static final int rating_not_important=0x7f02000d;
        public static final int social_share=0x7f02000e;
        public static final int splash=0x7f02000f;
        public static final int tab_concorsi=0x7f020010;
        public static final int tab_news=0x7f020011;
        public static final int tab_operazioni=0x7f020012;
        public static final int tab_preferiti=0x7f020013;
        public static final int tab_pressed=0x7f020014;
        public static final int tab_primopiano=0x7f020015;
        public static final int tab_selected=0x7f020016;
        public static final int tab_unselected=0x7f020017;
        public static final int thumb_non_disponibile=0x7f020018;
        public static final int top_bar=0x7f020019;
        public static final int top_bar2=0x7f02001a;
        public static final int top_bar_land=0x7f02001b;
        public static final int top_bar_port=0x7f02001c;
    }
    public static final class color {
        public static final int blu_dovequando=0x7f040000;
        public static final int gallery_bgcolor=0x7f040001;
        public static final int webview_bgcolor=0x7f040002;
        public static final int white=0x7f040003;
    }
    public static final class attr {
    }
}
