// Stand-in for UMeng update (com.umeng.update, not served by any registry): the description of a newer version, which this stand-in never has.
package com.umeng.update;

public class UpdateResponse {
}
