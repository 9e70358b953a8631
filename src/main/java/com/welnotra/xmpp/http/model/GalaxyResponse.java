/*
 * Extends BaseResponse with a single ResponseDataBean payload exposed through a plain getter and
 * setter.
 */
package com.welnotra.xmpp.http.model;

public class GalaxyResponse extends BaseResponse {

   private ResponseDataBean data;

   public ResponseDataBean getData() {
      return data;
   }

   public void setData(ResponseDataBean data) {
      this.data = data;
   }

}
