/*
 * A compound row that inflates one quiz question with a title and up to three radio-button
 * answers, fills them from a QuestionBean, and records the chosen answer as the code "r1", "r2" or
 * "r3". The constructors build the child views first, then setQuestion copies the bean's id, title
 * and options into them and preselects any stored answer. After that, onClick updates the code as
 * the user taps, and callers read getAnswerId and getAnswerCode to collect the result.
 */
package cn.gc.popgame.ui.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.QuestionBean;
import cn.gc.popgame.utils.UtilTools;

/**
 * 世界杯问题视图
 */
public class WorldCupQuestionView extends LinearLayout implements View.OnClickListener{
	TextView questionView;
	RadioButton answer_1;
	RadioButton answer_2;
	RadioButton answer_3;
	LinearLayout dottedLine;
	/**
	 * Set from the bean in setQuestion; identifies which question answerCode belongs to.
	 */
	String answerId;
	boolean isHaveAnswer;//是否已经被回答
	/**
	 * Stays null until a stored answer or a tap sets it to r1, r2 or r3.
	 */
	String answerCode;
	Context context ;
	QuestionBean questionBean;

	public WorldCupQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public WorldCupQuestionView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	/**
	 * 设置问题对象
	 * @param questionBean
	 */
	public void setQuestion(QuestionBean questionBean){
		this.questionBean = questionBean;
		setAnswerId(questionBean.getId());
		if(!TextUtils.isEmpty(questionBean.getTitle()))
			questionView.setText(questionBean.getTitle());
		// An option with empty text is hidden with GONE instead of showing a blank button.
		if(!TextUtils.isEmpty(questionBean.getData().getR1()))
			answer_1.setText(questionBean.getData().getR1());
		else
			answer_1.setVisibility(View.GONE);
			
		if(!TextUtils.isEmpty(questionBean.getData().getR2()))
			answer_2.setText(questionBean.getData().getR2());
		else
			answer_2.setVisibility(View.GONE);
			
		if(!TextUtils.isEmpty(questionBean.getData().getR3()))
			answer_3.setText(questionBean.getData().getR3());
		else
			answer_3.setVisibility(View.GONE);
		// A stored answer other than r1, r2 or r3 still marks the question answered but checks no
		// button and leaves answerCode as it was.
		if(!TextUtils.isEmpty(questionBean.getAnswer_data())){
			String codeString = questionBean.getAnswer_data();
			setHaveAnswer(true);
			if("r1".equals(codeString)){
				answer_1.setChecked(true);
				setAnswerCode("r1");
			}else if("r2".equals(codeString)){
				answer_2.setChecked(true);
				setAnswerCode("r2");
			}else if("r3".equals(codeString)){
				answer_3.setChecked(true);
				setAnswerCode("r3");
			}
		}
		
	}
	


	private void initView(){
		// Passing this as the root attaches the inflated children to this view, so the
		// findViewById calls below can locate them.
		LayoutInflater.from(context).inflate(R.layout.world_cup_question, this);
		questionView = (TextView)findViewById(R.id.quesion_title);
		answer_1 = (RadioButton)findViewById(R.id.answer_1);
		answer_1.setOnClickListener(this);
		answer_2 = (RadioButton)findViewById(R.id.answer_2);
		answer_2.setOnClickListener(this);
		answer_3 = (RadioButton)findViewById(R.id.answer_3);
		answer_3.setOnClickListener(this);
		dottedLine = (LinearLayout)findViewById(R.id.dottline);
		// Build.VERSION.SDK holds the API level as a string. Above 10 the line uses one drawable
		// at content height; otherwise it uses another at a fixed 2dp height from
		// UtilTools.dip2px.
		if(Integer.valueOf(Build.VERSION.SDK)>10){
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			dottedLine.setLayoutParams(lp);
			dottedLine.setBackgroundResource(R.drawable.world_cup_dottline_image);
		}else{
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, UtilTools.dip2px(context, 2.0F));
			dottedLine.setLayoutParams(lp);
			dottedLine.setBackgroundResource(R.drawable.world_cup_question_dotted_line);
		}
	}
	@Override
	public void onClick(View v) {
		// These codes match the ones in setQuestion, so a tap replaces a preselected answer;
		// tapping leaves isHaveAnswer unchanged.
		switch (v.getId()) {
		case R.id.answer_1:
			setAnswerCode("r1");
			break;
		case R.id.answer_2:
			setAnswerCode("r2");
			break;	
		case R.id.answer_3:
			setAnswerCode("r3");
			break;	
		default:
			break;
		}
		
	}
	public String getAnswerCode() {
		return answerCode;
	}
	public void setAnswerCode(String answerCode) {
		this.answerCode = answerCode;
	}
	public String getAnswerId() {
		return answerId;
	}
	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}
	public void setHaveAnswer(boolean isHaveAnswer) {
		this.isHaveAnswer = isHaveAnswer;
	}
}
