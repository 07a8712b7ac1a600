package com.selveria.android.runningActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveria.android.R;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.generalUtils.NetworkUtils;

/**
 * To display a wiki entry as text and image.
 */
public class WikiEntryActivity extends BaseAdventureActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_entry);
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ImageView image = findViewById(R.id.iv_wiki_detail_image);
        TextView text = findViewById(R.id.tv_wiki_detail_text);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        getToolbar().setTitle(title);

        String imagePath = intent.getStringExtra(EXTRA_IMAGE);
        // The image is optional. Without the extra, the image view is removed from the layout.
        if (imagePath == null) {
            image.setVisibility(View.GONE);
        }
        else {
            // The extra holds a file name inside the adventure. It is resolved to an absolute path
            // here, and that path is also what the full screen view receives.
            imagePath = NetworkUtils.getAdventureFile(this, getCodexDApplication().getAdventure(), imagePath).getAbsolutePath();
            // Decoded at most at the view's maximum width, with 70% of it as height. For example,
            // a maximum width of 1000 gives 1000 by 700.
            image.setImageBitmap(ImageUtils.decodeFile(imagePath, image.getMaxWidth(), (int) (image.getMaxWidth() * 0.7)));
            image.setOnClickListener(FullScreenActivity.starterListener(imagePath, title));
        }

        text.setText(intent.getStringExtra(EXTRA_TEXT));

        // Opening any wiki entry clears the wiki notification.
        this.getCodexDApplication().getService().deleteWikiNotification();
    }
    /**
     * Extra flag for the title of the item to display.
     */
    public static final String EXTRA_TITLE = "com.selveria.android.wiki_entry_activity_extra_title";
    /**
     * Extra flag for the text of the item to display.
     */
    public static final String EXTRA_TEXT = "com.selveria.android.wiki_entry_activity_extra_text";
    /**
     * Extra flag for the image of the item to display.
     */
    public static final String EXTRA_IMAGE = "com.selveria.android.wiki_entry_activity_extra_image";
    /**
     * Extra flag for the icon of the item to display.
     */
    public static final String EXTRA_ICON = "com.selveria.android.wiki_entry_activity_extra_icon";
}
