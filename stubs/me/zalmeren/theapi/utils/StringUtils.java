// Stand-in for the library the plug-in runs on: the value of a number expression, worked out by exp4j.
package me.zalmeren.theapi.utils;

import net.objecthunter.exp4j.ExpressionBuilder;

public class StringUtils {
	public static double calculate(String expression) {
		return new ExpressionBuilder(expression).build().evaluate();
	}
}
