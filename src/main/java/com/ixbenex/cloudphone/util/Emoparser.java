/*
 * Maps bracketed phrases such as "[微笑]" to Unicode emoji code points. It draws each recognised
 * phrase as its emoji through a ReplacementSpan, while the underlying characters stay the phrase.
 * A single lazily created instance builds two maps from parallel arrays, phrase to code and code
 * to phrase. emoCharsequence and emoSpannableStringBuilder both find bracketed runs with one regex
 * and span only those found in the map.
 */
package com.ixbenex.cloudphone.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析。消息里表情以短语文本传输，如 "[微笑]"；显示时短语上覆盖一个绘出对应 Unicode
 * 表情字符的 span，文本本身不变，所以发送、复制、删除都按短语处理。
 * 没有表情图片资源：getResIdList 返回的 id 就是表情字符的码位。
 */
public class Emoparser {

	private static Emoparser instance;

	/**
	 * PHRASES and EMO_CODES pair by index, 40 entries each, so adding or reordering an entry in
	 * one array needs the same change in the other; a duplicate phrase or code lets the later
	 * entry win in its map.
	 */
	private static final String[] PHRASES = {
			"[微笑]", "[大笑]", "[呲牙]", "[偷笑]", "[可爱]", "[色]", "[亲亲]", "[得意]",
			"[害羞]", "[调皮]", "[眨眼]", "[惊讶]", "[疑问]", "[汗]", "[流泪]", "[大哭]",
			"[发怒]", "[生气]", "[难过]", "[困]", "[睡觉]", "[晕]", "[酷]", "[再见]",
			"[强]", "[弱]", "[握手]", "[胜利]", "[OK]", "[鼓掌]", "[抱拳]", "[爱心]",
			"[心碎]", "[玫瑰]", "[凋谢]", "[蛋糕]", "[礼物]", "[咖啡]", "[啤酒]", "[太阳]" };

	private static final int[] EMO_CODES = {
			0x1F642, 0x1F604, 0x1F601, 0x1F92D, 0x1F60A, 0x1F60D, 0x1F618, 0x1F60F,
			0x1F633, 0x1F61C, 0x1F609, 0x1F632, 0x1F914, 0x1F613, 0x1F622, 0x1F62D,
			0x1F621, 0x1F620, 0x1F61E, 0x1F62A, 0x1F634, 0x1F635, 0x1F60E, 0x1F44B,
			0x1F44D, 0x1F44E, 0x1F91D, 0x270C, 0x1F44C, 0x1F44F, 0x1F64F, 0x2764,
			0x1F494, 0x1F339, 0x1F940, 0x1F382, 0x1F381, 0x2615, 0x1F37A, 0x2600 };

	private final HashMap<String, Integer> phraseIdMap = new HashMap<String, Integer>();
	private final HashMap<Integer, String> idPhraseMap = new HashMap<Integer, String>();
	/**
	 * Matches a bracket pair holding at least one non-bracket character, so in "[[微笑]" the match
	 * starts at the second "[" and "[]" never matches.
	 */
	private final Pattern pattern = Pattern.compile("\\[[^\\[\\]]+\\]");

	private Emoparser() {
		for (int i = 0; i < PHRASES.length; i++) {
			phraseIdMap.put(PHRASES[i], EMO_CODES[i]);
			idPhraseMap.put(EMO_CODES[i], PHRASES[i]);
		}
	}

	/**
	 * Synchronized so that two threads calling it first cannot build two instances.
	 */
	public static synchronized Emoparser getInstance() {
		if (instance == null) {
			instance = new Emoparser();
		}
		return instance;
	}

	/**
	 * 全部表情的 id，按表情面板中的顺序
	 */
	public int[] getResIdList() {
		// Returns the shared array itself, so a caller that writes into it changes the panel order
		// for every user of the instance.
		return EMO_CODES;
	}

	/**
	 * Both maps are the live internal maps, not copies.
	 */
	public HashMap<String, Integer> getPhraseIdMap() {
		return phraseIdMap;
	}

	public HashMap<Integer, String> getIdPhraseMap() {
		return idPhraseMap;
	}

	/**
	 * 把文本中的表情短语显示为表情
	 */
	public CharSequence emoCharsequence(CharSequence text) {
		if (text == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Bracketed text that is not a known phrase stays as plain text.
			Integer id = phraseIdMap.get(matcher.group());
			if (id != null) {
				spannable.setSpan(new EmoSpan(id), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * 在已有的 SpannableStringBuilder 上给表情短语加上表情 span，其他 span 保留
	 */
	public void emoSpannableStringBuilder(SpannableStringBuilder builder) {
		// toString keeps the same char positions as the builder, so match offsets can be used on
		// it directly; spans already set are not removed, and a second call adds another EmoSpan
		// over each phrase.
		Matcher matcher = pattern.matcher(builder.toString());
		while (matcher.find()) {
			Integer id = phraseIdMap.get(matcher.group());
			if (id != null) {
				builder.setSpan(new EmoSpan(id), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * 用表情字符代替所覆盖的短语绘制
	 */
	private static class EmoSpan extends ReplacementSpan {
		private final String emo;

		EmoSpan(int code) {
			// Character.toChars gives two chars for a code point above U+FFFF and one char for
			// U+2600-range codes, such as 0x2764.
			emo = new String(Character.toChars(code));
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			// Filling fm with the paint's own metrics keeps the line height the same as plain text
			// of that size.
			if (fm != null) {
				paint.getFontMetricsInt(fm);
			}
			// The width is that of the emoji glyph, not of the longer phrase text it covers.
			return (int) Math.ceil(paint.measureText(emo));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
						 int bottom, Paint paint) {
			// y is the baseline, so the emoji lines up with the text around it.
			canvas.drawText(emo, x, y, paint);
		}
	}
}
