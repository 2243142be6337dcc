/*
 * Shows the publish screen for one item: a description field, a thumbnail, a category picker and
 * share toggles for Facebook, Twitter, Tumblr and Weibo. Each toggle starts on when stored
 * credentials exist for the current user; a tap flips it, or opens that service's auth activity
 * when none are stored, and onActivityResult flips it after a successful sign-in. publish copies
 * the text, the share flags with any stored tokens, and the picked category into the item, hands
 * the item to UploadIntentService, broadcasts that an upload started and returns to
 * GifBoomActivity.
 */
package com.dranodex.gifboom.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dranodex.gifboom.App;
import com.dranodex.gifboom.GifBoomActivity;
import com.dranodex.gifboom.R;
import com.dranodex.gifboom.auth.FacebookAuthActivity;
import com.dranodex.gifboom.auth.SinaWeiboAuthActivity;
import com.dranodex.gifboom.auth.TumblrAuthActivity;
import com.dranodex.gifboom.auth.TwitterXAuthActivity;
import com.dranodex.gifboom.model.Authentication;
import com.dranodex.gifboom.model.Category;
import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.User;
import com.dranodex.gifboom.util.UploadIntentService;
import com.dranodex.gifboom.widget.CategoryPickerDialog;
import com.dranodex.gifboom.widget.CategorySelectedListener;
import com.dranodex.gifboom.widget.GbTitleTextView;

import java.io.File;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class PublishFragment extends BaseFragment {
    
    /**
     * Distinct request codes let onActivityResult tell which service's auth activity returned.
     */
    static int facebookRequestCode = 20000;
    static int twitterRequestCode = 20001;
    static int tumblrRequestCode = 20002;
    static int weiboRequestCode = 20003;
    
    /**
     * Set only by newInstance; publish and the thumbnail code in onCreateView both read it.
     */
    private Item item;
    private EditText descriptionEdit;
    private ImageView facebookIcon, twitterIcon, tumblrIcon, weiboIcon;
    
    /**
     * One share choice per service; each is mirrored to its icon's selected state and becomes a
     * share_to_ extra in publish.
     */
    boolean shareFacebook, shareTwitter, shareTumblr, shareWeibo;
    TextView categoryText;
    /**
     * Null until the user picks a category in the dialog; publish then leaves the item's category
     * list as it is.
     */
    Category category;
    
    public PublishFragment() {
        // Required empty public constructor
    }
    
    public static PublishFragment newInstance(Item item) {
        PublishFragment fragment = new PublishFragment();
        fragment.item = item;
        return fragment;
    }
    
    /**
     * Each refresh method copies one flag into its icon's selected state; call them only after
     * onCreateView has assigned the icon views.
     */
    final void refreshFacebookIcon() {
        facebookIcon.setSelected(shareFacebook);
    }

    final void refreshTwitterIcon() {
        twitterIcon.setSelected(shareTwitter);
    }
    
    final void refreshTumblrIcon() {
        tumblrIcon.setSelected(shareTumblr);
    }
    
    final void refreshWeiboIcon() {
        weiboIcon.setSelected(shareWeibo);
    }

    final void showCategoryPicker() {
        CategoryPickerDialog dlg = CategoryPickerDialog.newInstance(getActivity());
        // The listener updates both the field that publish reads and the label the user sees.
        dlg.setListener(new CategorySelectedListener() {
            @Override
            public void onCategorySelected(Category selected) {
                category = selected;
                categoryText.setText(selected.getName());
            }
            
        });
        dlg.show(getActivity().getSupportFragmentManager(), "CategoryPickerDialog");
    }
    
    /**
     * Works in a fixed order: the body text, then the per-service extras, then the category, and
     * only after that attaches the item to the service intent, starts the service and leaves the
     * screen. The body is replaced with the field's current text even when it is empty.
     */
    final void publish() {
        Intent intent = new Intent(getActivity(),UploadIntentService.class);
        item.setBody(descriptionEdit.getText().toString());
        Map<String, String> extras = item.getExtras();
        // Each enabled service always gets a "1" share flag; its token and secret are added only
        // when credentials are stored for the current user.
        if (shareFacebook) {
            extras.put("share_to_facebook", "1");
            // Save tokens/secrets
            Authentication authentication = Authentication.loadStored("facebook", User.getCurrentUser().getId());
            if (authentication != null) {
                extras.put("facebook_token", authentication.getToken());
                extras.put("facebook_secret",authentication.getSecret());
            }
        }
        if (shareTwitter) {
            extras.put("share_to_twitter", "1");
            Authentication authentication = Authentication.loadStored("twitter", User.getCurrentUser().getId());
            if (authentication != null) {
                extras.put("twitter_token", authentication.getToken());
                extras.put("twitter_secret",authentication.getSecret());
            }
        }
        if (shareTumblr) {
            extras.put("share_to_tumblr", "1");
            Authentication authentication = Authentication.loadStored("tumblr", User.getCurrentUser().getId());
            if (authentication != null) {
                extras.put("tumblr_token", authentication.getToken());
                extras.put("tumblr_secret",authentication.getSecret());
            }
        }
        if (shareWeibo) {
            extras.put("share_to_weibo", "1");
            Authentication authentication = Authentication.loadStored("weibo", User.getCurrentUser().getId());
            // Weibo is the only service whose expiry date is also sent, as the toString of
            // getExpirationDate.
            if(authentication != null) {
                extras.put("weibo_token", authentication.getToken());
                extras.put("weibo_secret",authentication.getSecret());
                extras.put("weibo_expires_date",authentication.getExpirationDate().toString());
            }
        }
        if (category != null) {
            // Adds the picked category to the categories the item already has.
            item.getCategories().add(category);
        }
        //Push item to the queue for uploading
        intent.putExtra("com.dranodex.gifboom.item", item);
        // The upload runs in UploadIntentService, so this screen returns right after starting it.
        getActivity().startService(intent);
        //Notify local listeners that an upload has started
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.dranodex.gifboom.item_start_upload"));
        // Back to gif list
        Intent intentTo = new Intent(getActivity(), GifBoomActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing GifBoomActivity in the task, finishes
        // the screens above it, and hands it this intent instead of creating a new instance.
        intentTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intentTo);
        // Uses custom slide animations for the return to the list.
        getActivity().overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_publish, container, false);
        
        ImageButton rightButton = (ImageButton)view.findViewById(R.id.camera_topbar_rightbutton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        
        ImageButton leftButton = (ImageButton) view.findViewById(R.id.camera_topbar_leftbutton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the host activity without uploading anything.
                getActivity().finish();
            }
        });
        
        GbTitleTextView titleTextView = (GbTitleTextView)view.findViewById(R.id.camera_topbar_textView);
        titleTextView.setText(R.string.publish);
        
        descriptionEdit = (EditText)view.findViewById(R.id.publish_editText);
        
        facebookIcon = (ImageView)view.findViewById(R.id.share_facebook_imageView);
        twitterIcon = (ImageView)view.findViewById(R.id.share_twitter_imageView);
        tumblrIcon = (ImageView)view.findViewById(R.id.share_tumblr_imageView);
        weiboIcon = (ImageView)view.findViewById(R.id.share_weibo_imageView);
        
        //Check facebook auth
        if (Authentication.isStored("facebook", User.getCurrentUser().getId())) {
            // Sharing defaults to on for every service where the user already has stored
            // credentials.
            shareFacebook = true;
            refreshFacebookIcon();
        }
        LinearLayout linearLayoutFacebook = (LinearLayout)view.findViewById(R.id.publish_share_facebook);
        linearLayoutFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With credentials the row is a plain on/off toggle. Without them, a tap while the
                // flag is off opens the auth activity, and the flag changes only when
                // onActivityResult reports success; a tap while the flag is on changes nothing.
                if (Authentication.isStored("facebook", User.getCurrentUser().getId())) {
                    shareFacebook = !shareFacebook;
                    refreshFacebookIcon();
                } else if (!shareFacebook) {
                    Intent intent = new Intent(getActivity(), FacebookAuthActivity.class);
                    startActivityForResult(intent, facebookRequestCode);
                }
            }
        });
        //Check Tiwtter auth
        if (Authentication.isStored("twitter", User.getCurrentUser().getId())) {
            shareTwitter = true;
            refreshTwitterIcon();
        }
        LinearLayout linearLayoutTwitter = (LinearLayout)view.findViewById(R.id.publish_share_twitter);
        linearLayoutTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle-or-authenticate rule as the Facebook row, using the Twitter request
                // code.
                if (Authentication.isStored("twitter", User.getCurrentUser().getId())) {
                    shareTwitter = !shareTwitter;
                    refreshTwitterIcon();
                } else if (!shareTwitter) {
                    Intent intent = new Intent(getActivity(), TwitterXAuthActivity.class);
                    startActivityForResult(intent, twitterRequestCode);
                }
            }
        });

        //Check Tumblr Auth
        if (Authentication.isStored("tumblr", User.getCurrentUser().getId())) {
            shareTumblr = true;
            refreshTumblrIcon();
        }
        LinearLayout linearLayoutTumblr = (LinearLayout)view.findViewById(R.id.publish_share_tumblr);
        linearLayoutTumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle-or-authenticate rule, using the Tumblr request code.
                if (Authentication.isStored("tumblr", User.getCurrentUser().getId())) {
                    shareTumblr = !shareTumblr;
                    refreshTumblrIcon();
                } else if (!shareTumblr) {
                    Intent intent = new Intent(getActivity(), TumblrAuthActivity.class);
                    startActivityForResult(intent, tumblrRequestCode);
                }
            }
        });
        
        //Check weibo Auth
        if (Authentication.isStored("weibo", User.getCurrentUser().getId())) {
            shareWeibo  = true;
            refreshWeiboIcon();
        }   
        LinearLayout linearLayoutWeibo = (LinearLayout)view.findViewById(R.id.publish_share_weibo);
        linearLayoutWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle-or-authenticate rule, using the Weibo request code.
                if (Authentication.isStored("weibo", User.getCurrentUser().getId())) {
                    shareWeibo = !shareWeibo;
                    refreshWeiboIcon();
                } else if (!shareWeibo) {
                    Intent intent = new Intent(getActivity(), SinaWeiboAuthActivity.class);
                    startActivityForResult(intent, weiboRequestCode);
                }
            }
        });
        
        // Kept as a field because the category picker's listener writes the chosen name into it.
        categoryText = (TextView)view.findViewById(R.id.category_textView);
        LinearLayout linearLayoutCategory = (LinearLayout)view.findViewById(R.id.publish_category);
        linearLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPicker();
            }
        });
        
        ImageView imgView = (ImageView)view.findViewById(R.id.thumbnail_imageView);
        // Any exception while building the thumbnail, such as from getJpgPath, is logged and
        // leaves the image view as laid out, so the screen still opens.
        try {
            // Rounds the corners with a radius of 5 and caches in memory only, unlike the grid's
            // options, which also cache on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.photo_default_bg).showImageForEmptyUri(R.drawable.photo_default_bg)
            .cacheInMemory().displayer(new RoundedBitmapDisplayer(5))
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
            String path = item.getJpgPath(App.getAppContext());
            File file = new File(path);
            // The loader takes a URI string, so the local JPEG path is turned into a file URI.
            Uri uri = Uri.fromFile(file);
            ImageLoader.getInstance().displayImage(uri.toString(), imgView, options);
        } catch (Exception e) {
            Log.e("PublishFragment", "failed to get thumbnail image", e);
        }
        
        return view;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed sign-in leaves the flag as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == facebookRequestCode) {
                //Auth successfully
                shareFacebook = !shareFacebook;
                refreshFacebookIcon();
            } else if (requestCode == twitterRequestCode) {
                //Auth successfully
                shareTwitter = !shareTwitter;
                refreshTwitterIcon();
            } else if (requestCode == tumblrRequestCode) {
                shareTumblr = !shareTumblr;
                refreshTumblrIcon();
            } else if (requestCode == weiboRequestCode) {
                shareWeibo = !shareWeibo;
                refreshWeiboIcon();
            } 
        }
    }
    
}
