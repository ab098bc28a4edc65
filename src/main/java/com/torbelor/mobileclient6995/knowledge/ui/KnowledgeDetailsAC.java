/*
 * Shows one knowledge entry using only intent extras, with no network call. onCreate sets the
 * layout, initViews binds the views and the title bar, and fillData writes the title, date,
 * source, image and content. The extra keys must match those set by the list screen's openDetail.
 */
package com.torbelor.mobileclient6995.knowledge.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.DateUtils;
import com.torbelor.mobileclient6995.utils.ImageUtils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

/**
 * 知识详情
 * 
 */
public class KnowledgeDetailsAC extends BaseActivity {
	private TextView titleView;
	private TextView dateView;
	private TextView sourceView;
	private ImageView imageView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_knowledge_details);

		initViews();
		fillData();

	}

	private void initViews() {
		TitleBarUtils.setTitle(this, getIntent().getStringExtra("title"));
		TitleBarUtils.bindBackButton(this);
		titleView = (TextView) this.findViewById(R.id.ac_kld_title_tv);
		dateView = (TextView) this.findViewById(R.id.ac_kld_date_tv);
		sourceView = (TextView) this.findViewById(R.id.ac_kld_source_name_tv);
		imageView = (ImageView) this.findViewById(R.id.ac_kld_image_iv);
		contentView = (TextView) this.findViewById(R.id.ac_kld_content_tv);
	}

	private void fillData() {
		titleView.setText(getIntent().getStringExtra("title"));

		// The extra holds seconds, so it is multiplied by 1000 into milliseconds before
		// formatting. A missing extra defaults to 0.
		dateView.setText(DateUtils.getCurrntDateAndTime(getIntent().getLongExtra("insertTime", 0l) * 1000));

		sourceView.setText(getIntent().getStringExtra("sourceName"));

		// An empty or absent image path hides the image view instead of loading anything.
		if (TextUtils.isEmpty(getIntent().getStringExtra("imagePath"))) {
			imageView.setVisibility(View.GONE);
		} else {
			ImageUtils.loadImage(KnowledgeDetailsAC.this, getIntent().getStringExtra("imagePath"), imageView);
		}
		contentView.setText(getIntent().getStringExtra("content"));
	}

}
