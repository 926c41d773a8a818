/*
 * Fills the contact screen from one JSON object and wires its rows to outside apps (mail composer,
 * dialer, SMS, map or web link) or to the in-app BrowserActivity. onCreate first reads values into
 * the string fields, then sets texts, visibility and images. The click handlers and setupToolbar
 * read those same fields later, so they see empty strings when parsing stopped early. Entries of
 * the "dynamiclists" array become ContactSection objects, and addContactSection inflates one row
 * per item into one of two fixed containers.
 */
package com.qualaro.robin.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.squareup.picasso.Picasso;
import com.qualaro.core.AppState;
import com.qualaro.core.ContactItem;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact page built from the "contact-page" entry of AppState.getConfig(). It covers email, phone
 * numbers, address and map, app name, images and up to two lists of extra contact items.
 */
public class ContactUsActivity extends AppCompatActivity {

    CircleImageView storeLogoView;
    FontTextView phoneNumberView, extraPhoneView, emailView, appNameView, dynamicTitleView, contactTitleView, storeAddressView;
    FontTextView quirkyTitleView, quirkyDescriptionView;
    ImageView bgImageView;
    /**
     * All start empty and stay empty if parsing fails before they are read; setupToolbar skips an
     * empty title.
     */
    String supportMail = "", phoneNumber = "", extraPhoneNumber = "", mapsUrl = "", mailSubject = "", pageTitle = "";
    LinearLayout extraCallLayout, contactLayout, dynamicLayout;

    /**
     * One parsed entry of "dynamiclists": its heading, the text size in sp applied to every row,
     * and its items in array order.
     */
    class ContactSection {
        String title;
        Integer textSize;
        List<ContactItem> items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        quirkyDescriptionView = findViewById(R.id.quirky_description_textview);
        quirkyTitleView = findViewById(R.id.quirky_description_title);
        appNameView = findViewById(R.id.app_name_textview);
        storeAddressView = findViewById(R.id.store_address);
        phoneNumberView = findViewById(R.id.phone_number);
        extraPhoneView = findViewById(R.id.extra_phone_number);
        emailView = findViewById(R.id.email_id);
        dynamicTitleView = findViewById(R.id.dynamic_layout_textview);
        contactTitleView = findViewById(R.id.contact_layout_textview);
        bgImageView = findViewById(R.id.bg_imageview);
        storeLogoView = findViewById(R.id.store_logo);
        contactLayout = findViewById(R.id.contact_layout);
        dynamicLayout = findViewById(R.id.dynamic_layout);
        extraCallLayout = findViewById(R.id.extra_call_layout);


        LinearLayout mailLayout = findViewById(R.id.mail_layout);
        LinearLayout callLayout = findViewById(R.id.call_layout);
        LinearLayout mapLayout = findViewById(R.id.map_layout);
        try {
            // getString throws JSONException on any missing key, which skips the rest of this
            // block to the catch. The five keys read first must therefore all be present, or
            // nothing on the page is filled.
            JSONObject obj = AppState.getConfig().getJSONObject("contact-page");

            supportMail = obj.getString("supportmail");
            phoneNumber = obj.getString("phonenumber");
            pageTitle = obj.getString("pagetitle");
            mailSubject = obj.getString("mailsubject");
            mapsUrl = obj.getString("mapsurl");

            emailView.setText(supportMail);
            // Only values longer than one character count, so "" or a single character hides the
            // map row; the phone number below uses the same rule.
            if (obj.getString("address").length() > 1) {
                storeAddressView.setText(obj.getString("address"));
                mapLayout.setVisibility(View.VISIBLE);
            } else mapLayout.setVisibility(View.GONE);

            if (phoneNumber.length() > 1) {
                phoneNumberView.setText(phoneNumber);
                callLayout.setVisibility(View.VISIBLE);
            } else callLayout.setVisibility(View.GONE);

            // Optional key. When it is absent, the extra call row keeps the visibility set in the
            // layout and extraPhoneNumber stays empty.
            if (obj.has("extra_phonenumber")) {
                extraPhoneNumber = obj.getString("extra_phonenumber");
                if (extraPhoneNumber.length() > 1) {
                    extraPhoneView.setText(extraPhoneNumber);
                    extraCallLayout.setVisibility(View.VISIBLE);
                } else extraCallLayout.setVisibility(View.GONE);
            }


            // Unlike the checks above, any non-empty name is shown.
            if (obj.getString("appname").length() > 0) {
                appNameView.setText(obj.getString("appname"));
                appNameView.setVisibility(View.VISIBLE);
            } else appNameView.setVisibility(View.GONE);

            quirkyTitleView.setText(obj.getString("quirkytitle"));
            quirkyDescriptionView.setText(obj.getString("quirkydescription"));

            // Has its own catch, so a missing image key does not stop the dynamic lists from
            // loading.
            try {
                Picasso.with(this).load(obj.getString("bgimageurl")).into(bgImageView);
                Picasso.with(this).load(obj.getString("imageurl")).into(storeLogoView);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            for (int i = 0; i < obj.getJSONArray("dynamiclists").length(); i++) {
                JSONObject object = obj.getJSONArray("dynamiclists").getJSONObject(i);
                ContactSection section = new ContactSection();
                section.title = object.getString("title");
                section.textSize = object.getInt("textsize");
                section.items = new ArrayList<>();
                for (int j = 0; j < object.getJSONArray("data").length(); j++) {
                    JSONObject item = object.getJSONArray("data").getJSONObject(j);
                    ContactItem contactItem = new ContactItem();
                    contactItem.setName(item.getString("name"));
                    contactItem.setType(item.getString("type"));
                    contactItem.setValue(item.getString("value"));

                    // Items may spell the image key either way. "imageUrl" wins when both exist,
                    // and an item with neither throws and ends the parsing.
                    if (item.has("imageUrl")) contactItem.setImageUrl(item.getString("imageUrl"));
                    else contactItem.setImageUrl(item.getString("imageurl"));

                    section.items.add(contactItem);
                }

                // Only the first two sections have containers; later ones are parsed and dropped.
                // For example, with three lists, index 0 goes to contactLayout, 1 goes to
                // dynamicLayout, and 2 is ignored.
                if (i < 2) addContactSection(section, i);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after parsing so that pageTitle has already been read.
        setupToolbar();

        extraCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field's current value, which is empty if extra_phonenumber was absent.
                callPhone(extraPhoneNumber);
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone(phoneNumber);
            }
        });

        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMail(supportMail, mailSubject);
            }
        });

        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same one-character threshold as the other rows, so a shorter URL makes
                // the tap do nothing.
                if (mapsUrl.length() > 1) openUrl(mapsUrl);
            }
        });
    }

    /**
     * index picks the container: 0 for contactLayout, 1 for dynamicLayout; any other index
     * inflates rows but adds none. Each item becomes one row, in list order.
     */
    private void addContactSection(ContactSection section, int index) {

        try {
            for (final ContactItem item : section.items) {
                View itemView = View.inflate(this, R.layout.template_contact_list, null);

                FontTextView textView = itemView.findViewById(R.id.item_textview);
                ImageView imageView = itemView.findViewById(R.id.item_imageview);
                LinearLayout dividerLayout = itemView.findViewById(R.id.divider_layout);
                LinearLayout itemLayout = itemView.findViewById(R.id.contact_item_layout);

                Picasso.with(this)
                        .load(item.getImageUrl())
                        .into(imageView);

                textView.setText(item.getName());
                // section.textSize is unboxed here; it came from getInt, so it is not null at this
                // point.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, section.textSize);

                // Compares by reference, so only the row built from the final list element loses
                // its divider.
                if (item == section.items.get(section.items.size() - 1)) {
                    dividerLayout.setVisibility(View.GONE);
                }

                if (index == 0) {
                    // The title is set once per item, so a section with no items leaves its
                    // heading untouched.
                    contactTitleView.setText(section.title);
                    contactLayout.addView(itemView);
                } else if (index == 1) {
                    dynamicTitleView.setText(section.title);
                    dynamicLayout.addView(itemView);
                }

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Dispatches on the type string, case-sensitive. "url" opens inside
                            // the app and "eUrl" goes to an outside viewer. "mail", "phone" and
                            // "sms" use the page-level address and number, not the item's value.
                            // Any other type does nothing.
                            if (item.getType().equals("url")) {
                                Intent intent = new Intent(ContactUsActivity.this, BrowserActivity.class);
                                intent.putExtra("screenName", item.getName());
                                intent.putExtra("url", item.getValue());
                                startActivity(intent);

                            } else if (item.getType().equals("eUrl")) {
                                openUrl(item.getValue());
                            } else if (item.getType().equals("mail")) {
                                sendMail(supportMail, mailSubject);
                            } else if (item.getType().equals("phone")) {
                                callPhone(phoneNumber);
                            } else if (item.getType().equals("sms")) {
                                sendSms(phoneNumber);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
			}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMail(String mailId, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The chooser lets the user pick a mail app; the recipient goes in as a one-element array,
        // as EXTRA_EMAIL expects.
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{mailId});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    private void sendSms(String phNo) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The recipient is the number passed in.
        sendIntent.setData(Uri.parse("smsto:" + phNo));
        startActivity(sendIntent);
    }

    private void callPhone(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));

        // On API 23 and up the permission is checked at run time. When it is missing, this tap
        // only asks for it with request code 2 and places no call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
            } else {
                startActivity(callIntent);
            }
        } else {
            // Older versions use the permission granted at install.
            startActivity(callIntent);
        }
    }

    private void openUrl(String url) {
        // Uses ACTION_VIEW with whatever scheme the string has, and the system picks the app that
        // handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.text_view_toolbar_title);

        try {
            setSupportActionBar(toolbar);
            // An empty pageTitle keeps the layout's default title text.
            if (pageTitle.length() > 0) {
                toolbarTitle.setText(pageTitle);
            }
            toolbarTitle.setTextColor(Color.WHITE);
            // The home button is off but the up arrow is shown; the navigation listener below
            // handles the tap.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

		    /* Change status bar color */
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.black));
    }
}
