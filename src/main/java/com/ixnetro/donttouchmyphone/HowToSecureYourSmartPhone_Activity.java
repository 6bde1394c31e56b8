/*
 * Shows a scrolling list of 21 phone security tips, with a banner ad. onCreate pads the root view
 * by the system bar insets, loads the banner, builds the TipItem list in display order and hands
 * it to a TipAdapter on a vertical RecyclerView. The list is fixed in code and built again on
 * every onCreate, so a recreated activity starts from the same tips.
 */
package com.ixnetro.donttouchmyphone;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.i2hammad.admanagekit.admob.BannerAdView;

import java.util.ArrayList;
import java.util.List;

import adapter.TipAdapter;

import model.TipItem;

public class HowToSecureYourSmartPhone_Activity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TipAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_how_to_secure_your_smart_phone_);

        // Edge-to-edge lets the layout draw behind the system bars; this listener pads the root
        // view by their insets so the list and banner stay clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The banner view comes from the layout under R.id.banner, and loadBanner is given this
        // activity and the ad unit ID string.
        BannerAdView bannerAdView = findViewById(R.id.banner);
        bannerAdView.loadBanner(this, "ca-app-pub-0000000000000000/0000000000");


        // Initialize the list of tips

        List<TipItem> tips = new ArrayList<>();
        // List order is display order. Numbers in the titles are literal text, so adding or
        // removing a tip means renumbering the later titles by hand. The text reaches TipAdapter
        // as typed, so it holds plain characters, not HTML entities. "\n" starts a new line
        // inside a body.
        tips.add(new TipItem(

                "1.Use a pin, password or pattern to lock your phone:",

                "This is the simplest way to protect Android when your phone or tablet get lost or stolen. \nFor most Android™ devices, go to your Location & Security Settings for instructions. \nEnsure that your device locks itself automatically."));

        // The body holds one "\n", so the ratings sentence starts a second line, with the leading
        // space that follows the break.
        tips.add(new TipItem(
                "2.Download apps only from trusted stores:",
                "If you’re browsing for a new game or app use places such as Google Play - Smart Apps™.\n Make sure you check ratings and reviews if they are available."));


        // The body has no "\n", so it arrives as a single line of text.
        tips.add(new TipItem(
                "3.Back up your data:",
                "Always backup your contacts, music, pictures, videos and documents to the cloud."));


        // The registered sign is a literal character in the title, in line with the rule that text
        // reaches TipAdapter as typed.
        tips.add(new TipItem(
                "4.Turn off Wi-Fi and Bluetooth® when not in use:",
                "You think of them as ways to connect to something, but thieves can use them to connect to your device and access files."));


        // The single "\n" splits the body into two lines before the sentence about unusual
        // messages.
        tips.add(new TipItem(
                "5.Avoid giving out personal information:",
                "Email hacking is very common. Don't tap links in emails or texts.\n If you receive a unusual email or text message, contact directly the business via phone to confirm the request."));

        tips.add(new TipItem(

                "6.Enable Remote location and wiping:",
                "If your phone is lost or stolen, tracking apps can show you exactly where your smartphone is.\n These apps also let you delete sensitive information remotely."));

        tips.add(new TipItem(

                "7.Don't save all of your passwords:",
                "Avoid having all passwords saved in your device particularly when it comes to banking and payment apps."));

        tips.add(new TipItem(

                "8.Update your version of Android:",
                "It’s important to keep your Android software up to date.\n As well as new features, each update includes bug fixes to help protect your phone."));

        // Two "\n" breaks give this body three lines, the longest split in the list.
        tips.add(new TipItem(

                "9.Read and understand permissions:",
                "When you Install an app in the Google Play store, your Android device will display an App permissions dialogue box.\nSome apps need to access features of your smartphone. A web browser, for example, will need access to the internet, while a photo app will need access to the device’s storage.\n Check everything that the app wants to access on your handset."));

        // Entry ten is the last one whose title ends in a colon; from entry eleven on, titles use
        // no colon.
        tips.add(new TipItem(

                "10.Enable a password for installation of new apps:",
                "Setup parental controls is especially important for those who don’t want their kids installing sometimes expensive apps without their knowledge."));

        // The body has no "\n", so this whole paragraph is one line of text.
        tips.add(new TipItem(

                "11.Approaches to remain secure:",
                "So I'm not catching this' meaning for cell phone clients? It implies that it's much more critical to remain careful about network protection when utilizing a cell phone. Here are a few different ways you can secure yourself, your information, and your telephone."));

        // Both title and body end in a space, kept as typed; the "30 seconds" in the body is plain
        // text, not a setting.
        tips.add(new TipItem(

                "12.Enable Secret Key ",
                "Lock your telephone with a secret key or unique mark location. At any rate, on the off chance that you leave your telephone on the counter at Starbucks or if it's taken out of your pocket, cybercriminals should get past that first entryway.\n Set the time on your secret key lock to be short too—30 seconds or less should cut it. "));


        // The title has a space after "13.", and the body ends with "\n", so the text closes with
        // a line break.
        tips.add(new TipItem(

                "13. Encrypt hotspots from being used by other devices",
                "Hotspots make your life easier, giving you Wi-Fi at your fingertips wherever you go. But they can also make your life a headache if they are not protected..\n"));


        // One "\n" moves the last sentence, about locating the phone, to its own line.
        tips.add(new TipItem(

                "14.Setup for off Wipe ",
                "Set up far off wipe. On the off chance that your telephone is lost or taken, you'll have the option to wipe the entirety of its information distantly (and consequently keep it out of the hands of lawbreakers).\n You can regularly likewise utilize far off wipe to discover your telephone's area."));


        tips.add(new TipItem(

                "15.Backup Phone Infromation ",
                "Back up telephone information. Consider interfacing your gadget to its related cloud administration so as to consequently back up information (and scramble it).\n Nonetheless, in the event that you don't confide in the cloud, be certain you interface with a PC or Mac to match up information routinely so as to protect photographs, recordings, applications, and different documents. "));


        // The "\n" starts the second paragraph, which begins with "In the event".
        tips.add(new TipItem(

                "16.Dodge outsider applications",
                "Dodge outsider applications. In case you're on an iPhone, you don't have a very remarkable decision. Notwithstanding, for Android clients, remaining on Google Play and not permitting applications from obscure sources keeps you generally protected. \nIn the event that you do choose to utilize outsider applications, exploration to be certain you're not getting a vindictive one. Understand surveys, and if the application requests admittance to an excess of individual information in advance, don't download it. "));


        tips.add(new TipItem(

                "17.Stop jailbreaking or rooting your device",
                "Abstain from jailbreaking your iPhone or establishing your Android. While the cycles are extraordinary, the final product is bypassing what telephone makers proposed (counting security conventions) and eventually debilitating the security of your gadget. "));

        // The body has no "\n", so it is one line of text.
        tips.add(new TipItem(

                "18.Update Software Regularly",
                "Update working frameworks regularly. At the point when that spring up update comes up, don't overlook it. Charge your telephone, get out some space, and introduce the update immediately. "));

        tips.add(new TipItem(

                "19.Social Desigining Tricks",
                "Be careful about social designing tricks. Cybercriminals love to parody banking applications, send fake writings intended to gather individual information, and email malevolent connections and connections. Similarly as you do on your PC, see any correspondences from obscure sources with a cautious eye. On the off chance that it appears to be fishy, it probably is. "));


        tips.add(new TipItem(

                "20.Don't use Public Wifi",
                "Utilize public wifi cautiously. Truly, you would prefer not to go through the entirety of your information. In any case, public wifi is intrinsically uncertain, so do whatever it takes not to make exchanges or communicate touchy information while utilizing it. Consider utilizing a VPN administration to encode information sent on the web. "));

        // Last of the 21 entries; a new tip added after it would need the title prefix "22.".
        tips.add(new TipItem(

                "21.Be aware from malware",
                "Download against malware for your cell phone. On the off chance that you do end up downloading a malevolent application or open a pernicious connection, portable enemy of malware insurance can forestall the contamination."));









        recyclerView = findViewById(R.id.recyclerView);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        // A LinearLayoutManager created with only a context lays items out vertically, top to
        // bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // The adapter is built only after all 21 tips are added, so it gets the complete list in
        // display order, with this activity as its context.
        adapter = new TipAdapter(this, tips);
        recyclerView.setAdapter(adapter);
    }
}
