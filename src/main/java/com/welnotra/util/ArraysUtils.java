/*
 * Builds filter lists from string-array resources. Every public method names a row array and, for
 * two-level lists, one child array per row, and all of them go through twoLevels. Each row becomes
 * an ArraysModel holding the row text and, when a child array exists at the same index, a fresh
 * modifiable list of that array's entries.
 */
package com.welnotra.util;

import android.content.Context;

import com.welnotra.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter lists over the array resources. Screens and the server act on row positions, so the
 * order of each array is part of the data. Lists are new on each call (callers add rows).
 */
public class ArraysUtils {

	/** 物品类型: goodstypes, each with its goodstypes_N children */
	public static List<ArraysModel> getAllGoods(Context context) {
		// Child arrays pair with rows by index: goodstypes_1 belongs to row 0 and goodstypes_5 to
		// row 4, and any row after the fifth gets no list.
		return twoLevels(context, R.array.goodstypes, new int[] { R.array.goodstypes_1, R.array.goodstypes_2,
				R.array.goodstypes_3, R.array.goodstypes_4, R.array.goodstypes_5 });
	}

	/** 图书类型: booktypes, each with its booktypes_N children */
	public static List<ArraysModel> getAllBook(Context context) {
		return twoLevels(context, R.array.booktypes, new int[] { R.array.booktypes_1, R.array.booktypes_2,
				R.array.booktypes_3, R.array.booktypes_4, R.array.booktypes_5, R.array.booktypes_6,
				R.array.booktypes_7, R.array.booktypes_8, R.array.booktypes_9 });
	}

	/** 0 全部, 1 本校, 2 其他学校 */
	public static List<ArraysModel> getAllSchool(Context context) {
		return oneLevel(context, R.array.schooltype);
	}

	/** 0 全部, 1 出售, 2 求购 */
	public static List<ArraysModel> getAllSecondState(Context context) {
		return oneLevel(context, R.array.secondstate);
	}

	/** 0 不限, 1 本专业, 2 其他专业 */
	public static List<ArraysModel> getCollegeType(Context context) {
		return oneLevel(context, R.array.colleg_type);
	}

	/** 0 不限, 1 男, 2 女 */
	public static List<ArraysModel> getSexType(Context context) {
		return oneLevel(context, R.array.sex_type);
	}

	public static List<ArraysModel> getAllHongdongType(Context context) {
		return oneLevel(context, R.array.huodong_type);
	}

	/** 0 全部, 1 未开始, 2 进行中, 3 已结束 */
	public static List<ArraysModel> getAllTimeType(Context context) {
		return oneLevel(context, R.array.time_type);
	}

	/** 电脑品牌, 0 全部 */
	public static List<ArraysModel> getDnType(Context context) {
		return oneLevel(context, R.array.dn_type);
	}

	/** 价格区间, 0 全部 */
	public static List<ArraysModel> getDnjgType(Context context) {
		return oneLevel(context, R.array.dn_jg_type);
	}

	/** 排序: 0 最新, 1 价格, 2 名称 */
	public static List<ArraysModel> getDnOrder(Context context) {
		return oneLevel(context, R.array.dn_order);
	}

	private static List<ArraysModel> oneLevel(Context context, int names) {
		// An empty child array leaves every row's list null.
		return twoLevels(context, names, new int[0]);
	}

	private static List<ArraysModel> twoLevels(Context context, int names, int[] children) {
		List<ArraysModel> list = new ArrayList<ArraysModel>();
		String[] rows = context.getResources().getStringArray(names);
		for (int i = 0; i < rows.length; i++) {
			ArraysModel model = new ArraysModel();
			model.setName(rows[i]);
			// Rows beyond the number of child arrays keep a null list, and child arrays beyond the
			// number of rows are never read.
			if (i < children.length) {
				// Copied into an ArrayList because Arrays.asList is fixed-size and callers add
				// entries.
				model.setList(new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(children[i]))));
			}
			list.add(model);
		}
		return list;
	}
}
