package com.developer.hellokittyhd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 回数选择: lists the rounds of a level. Picking an open round returns its number as the result
 * code; back returns 0, which JigSawActivity drops.
 */
public class choose extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose);

		Bundle bundle = this.getIntent().getExtras();
		int imagecount = bundle.getInt("imagecount");
		int curimageindex = bundle.getInt("curimageindex");
		final int saveindex = bundle.getInt("saveindex");
		setTitle(String.format("Level %d", bundle.getInt("curlevel")));

		// Rounds above saveindex are not reached yet and stay locked.
		ArrayList<String> rounds = new ArrayList<String>();
		for(int i=1;i<=imagecount;i++){
			rounds.add(String.format("%d/%d%s", i, imagecount, i == curimageindex ? "  (playing)" : i > saveindex ? "  (locked)" : ""));
		}

		ListView roundlist = (ListView)findViewById(R.id.roundlist);
		roundlist.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rounds));
		roundlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int round = position + 1;
				if(round > saveindex){
					Toast.makeText(choose.this,"This round is locked.",Toast.LENGTH_SHORT).show();
				}else{
					setResult(round);
					finish();
				}
			}

		});
	}
}
