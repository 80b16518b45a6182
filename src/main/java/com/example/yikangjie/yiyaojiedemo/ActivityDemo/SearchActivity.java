/*
 * Turns a search submitted from the SearchView into a launch of SearchListViewActivity, passing
 * the typed key as the "title" extra and a numeric "type" code picked from the category label. Two
 * labels, "课堂" and "课件", first read "userId" from the private "userdata" preferences, and when it
 * is empty they open LoginActivity instead. The back listener closes this screen.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.OnBackClickListener;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.OnSearchClickListener;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.SearchView;
import com.example.yikangjie.yiyaojiedemo.R;

public class SearchActivity extends AppCompatActivity {
    private SearchView searchView;
    /**
     * Filled from preferences on each search rather than once in onCreate, so a login made while
     * this screen stays open takes effect on the next search.
     */
    private String userId;
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        preferences = getSharedPreferences("userdata",MODE_PRIVATE);
         searchView = (SearchView)findViewById(R.id.search_view);
         searchView.setOnClickSearch(new OnSearchClickListener() {
             @Override
             public void onSearchClick(String key,String category) {
                 // key and category must be non-null. An empty key, or a label that matches none of
                 // the branches, starts nothing.
                 if(!key.equals("")) {
                     Intent intent;
                     // Label to code mapping: "发布" gives "6", "会议" "0", "资讯" "1", "指南" "2", "课堂"
                     // "5" and "课件" "4". SearchListViewActivity chooses its endpoint, request
                     // parameters and JSON fields from these codes, so a code changed here must be
                     // changed there too.
                     if (category.equals("发布")) {
                         intent = new Intent(SearchActivity.this, SearchListViewActivity.class);
                         intent.putExtra("type", "6");
                         intent.putExtra("title", key);
                         startActivity(intent);

                     } else if (category.equals("会议")) {
                         intent = new Intent(SearchActivity.this, SearchListViewActivity.class);
                         intent.putExtra("type", "0");
                         intent.putExtra("title", key);
                         startActivity(intent);
                     } else if (category.equals("资讯")) {
                         intent = new Intent(SearchActivity.this, SearchListViewActivity.class);
                         intent.putExtra("type", "1");
                         intent.putExtra("title", key);
                         startActivity(intent);
                     } else if (category.equals("指南")) {
                         intent = new Intent(SearchActivity.this, SearchListViewActivity.class);
                         intent.putExtra("type", "2");
                         intent.putExtra("title", key);
                         startActivity(intent);
                     } else if (category.equals("课堂")) {
                         userId = preferences.getString("userId", "");
                         // When no user is stored, the key is dropped and only LoginActivity
                         // opens, so the user has to search again after logging in.
                         if (userId.equals("")) {
                             intent = new Intent(SearchActivity.this, LoginActivity.class);
                             startActivity(intent);
                         } else {
                             intent = new Intent(SearchActivity.this, SearchListViewActivity.class);
                             intent.putExtra("type", "5");
                             intent.putExtra("title", key);
                             startActivity(intent);
                         }
                     } else if (category.equals("课件")) {
                         userId = preferences.getString("userId", "");
                         if (userId.equals("")) {
                             intent = new Intent(SearchActivity.this, LoginActivity.class);
                             startActivity(intent);
                         } else {
                             intent = new Intent(SearchActivity.this, SearchListViewActivity.class);
                             intent.putExtra("type", "4");
                             intent.putExtra("title", key);
                             startActivity(intent);
                         }
                     }
                 }
             }
         });
         searchView.setOnClickBack(new OnBackClickListener() {
             @Override
             public void onBackClick() {
                 // Ends this activity, returning to whatever screen started it.
                 SearchActivity.this.finish();
             }
         });
    }
}
