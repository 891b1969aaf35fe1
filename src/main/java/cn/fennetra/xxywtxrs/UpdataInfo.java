/*
 * Holds the details of one app update as plain public fields with getters and setters: the
 * released version, its feature text, the download location, the lowest version allowed, and the
 * warning shown when the installed version is below that limit.
 */
package cn.fennetra.xxywtxrs;

public class UpdataInfo {

	public String version;  // 发布版本
	public String description;  // 新版本特性
	public String url;  // 新版本获取链接
	public String limitVersion;  // 最低版本号限制
	public String warnDescription;  //  当前版本过低警告信息

	public void setVersion(String nowversion) {
		this.version = nowversion;
	}

	public void setUrl(String nowurl) {
		this.url = nowurl;
	}

	public void setDescription(String nowdescription) {
		this.description = nowdescription;
	}

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
	
	public void setLimitVersion(String limitversion) { 
		this.limitVersion = limitversion;
	}

	public void setWarnDescription(String wrandescription) {
		this.warnDescription = wrandescription;	
	}
	
	public String getLimitVersion() {
		return limitVersion;
	}

	public String getWarnDescription() {
		return warnDescription;
	}
}
