// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: resource kinds for @ResInject.
package com.lidroid.xutils.view;

public enum ResType {
	StringArray
}
