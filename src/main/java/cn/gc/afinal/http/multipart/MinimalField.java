/*
 * Holds one header line of a multipart part; toString renders it as "name: value", the form
 * MultipartEntity writes.
 */
package cn.gc.afinal.http.multipart;

/**
 * multipart中一行头信息：名称和值
 */
public class MinimalField {

	private final String name;
	private final String value;

	public MinimalField(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getBody() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.name + ": " + this.value;
	}
}
