/*
 * Holds a label, a user identity value and a format string. The constructor turns the label and
 * the format from resource names into text through FtnnRes, and stores the identity as given.
 * assemble places the identity into the format.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 用指定的name，指定的格式填充支付用户的标识，uid或者用户名.
 * 
 */
public class PayIdentity {
	private String name;
	private String identity;
	private String formatter;

    public PayIdentity(String name, String formatter, String identity) {
		this.name = FtnnRes.RStringStr(name);//name字符串列表id
		this.identity = identity;
		this.formatter = FtnnRes.RStringStr(formatter);//formant列表id
	}

	public final String getName() {
        return name;
    }

	public final String getIdentity() {
        return identity;
    }

	public String assemble() {
		// Formats the identity into the resolved format text. A null identity appears as "null".
		return String.format(formatter, identity);
	}

	public boolean hasIdentity() {
        // True when StringUtils does not report the identity as empty.
        return !StringUtils.isEmpty(identity);
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("PayIdentity: [");
		builder.append(name).append(", ");
		builder.append(identity).append(", ");
		builder.append(formatter);
		builder.append("]");

		return builder.toString();
	}

}
