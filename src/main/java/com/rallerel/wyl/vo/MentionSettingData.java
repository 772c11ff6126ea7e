/*
 * Only an outer holder for MentionItem, one reminder setting that pairs a name, an id and a type
 * with its current state.
 */
package com.rallerel.wyl.vo;

/**
 * @ClassName: MentionSettingData 
 * @Description: 提醒设置
 */
public class MentionSettingData {

	/**
	 * 一项提醒设置。tag为当前状态，以status提交。
	 */
	public static class MentionItem {

		private String name;
		private int object_id;
		private String type;
		/**
		 * Public and without accessors, unlike the other fields, so callers read and write it
		 * directly; it is 0 until set.
		 */
		public int tag;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getObject_id() {
			return object_id;
		}

		public void setObject_id(int object_id) {
			this.object_id = object_id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

}
