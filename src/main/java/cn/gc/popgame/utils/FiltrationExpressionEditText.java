/*
 * Strips a fixed set of characters from text typed or pasted into an EditText. Every constructor
 * calls addListener, which adds this filter after any filters already set, so existing ones such
 * as a length limit keep working.
 */
package cn.gc.popgame.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class FiltrationExpressionEditText extends EditText
{

	public FiltrationExpressionEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		addListener(attrs);
	}

	public FiltrationExpressionEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addListener(attrs);
	}

	public FiltrationExpressionEditText(Context context)
	{
		super(context);
		addListener(null);
	}

	private void addListener(AttributeSet attrs)
	{
		InputFilter filter = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				StringBuffer buffer = new StringBuffer();
				for (int i = start; i < end; i++)
				{
					char codePoint = source.charAt(i);
					// A char equal to any listed value is dropped, and when it is 55356 or 55357
					// the following char is skipped too, so a two-char pair starting with either
					// value is removed whole.
					if (codePoint ==55356||codePoint ==55357||codePoint ==10060||codePoint ==9749||codePoint ==9917
							||codePoint ==10067||codePoint ==10024||codePoint ==11088||codePoint ==9889||codePoint ==9729
							||codePoint ==11093||codePoint ==9924)
					{
						i += (codePoint ==55356||codePoint ==55357) ? 1 : 0;
					}
					else
					{
						buffer.append(codePoint);
					}
				}
				// A rebuilt text is returned even when nothing was removed; for Spanned input,
				// spans covering buffer.length chars from start in the source are copied onto it.
				if (source instanceof Spanned)
				{
					SpannableString sp = new SpannableString(buffer);
					TextUtils.copySpansFrom((Spanned) source, start, start + buffer.length(), null, sp, 0);
					return sp;
				}
				else
				{
					return buffer;
				}
			}
		};

		InputFilter[] oldFilters = getFilters();
		InputFilter[] filters = new InputFilter[oldFilters.length + 1];
		System.arraycopy(oldFilters, 0, filters, 0, oldFilters.length);
		filters[oldFilters.length] = filter;
		setFilters(filters);
	}
}
