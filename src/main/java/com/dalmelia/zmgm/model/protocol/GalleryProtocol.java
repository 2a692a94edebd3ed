/*
 * Response type whose data is a list of Image entries, each holding a creation time string from
 * the JSON key created and a list of URLs from image_urls.
 */
package com.dalmelia.zmgm.model.protocol;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GalleryProtocol extends
		ResponseProtocol<List<GalleryProtocol.Image>> {

	public class Image {
		@JSONField(name = "created")
		private String createTime;
		@JSONField(name = "image_urls")
		private List<String> imageUrls;

		public List<String> getImageUrls() {
			return imageUrls;
		}

		public void setImageUrls(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
