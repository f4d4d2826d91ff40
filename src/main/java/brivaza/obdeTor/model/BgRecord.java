/*
 * Carries one blood glucose result to BgDatabaseHelper.insert, which copies each field into the
 * TB_BGResult column of the same name. It is a plain holder: setters store what they are given,
 * with no checks. The upload state is not a field here; it lives only in the table's Uploaded
 * column, which HeartbeatTask sets.
 */
package brivaza.obdeTor.model;

/**
 * One blood glucose result as stored in TB_BGResult, a column per field.
 */
public class BgRecord {
	private int type;
	private long timestamp;
	/**
	 * For stored results, BGCommManagerTest checks that this equals AccountManager.buildKey of the
	 * address, the Timestamp and the current timezone offset in hours.
	 */
	private String key;
	private long createTime;
	private double latitude;
	private double longitude;
	private float timezone;
	/**
	 * The glucose result itself, for example 123 from a meter event whose bytes are 0x00, 0x7B.
	 */
	private int value;
	private int status;
	private int period;
	private int mode;
	private int flag;
	private int unit;
	private long timestampSeconds;
	private String remark;
	/**
	 * The meter's Bluetooth name as paired, for example "BG5".
	 */
	private String deviceName;
	/**
	 * The meter's address in colon-free form, for example "001122334408", the same form as the
	 * control map keys.
	 */
	private String address;
	private int count;
	/**
	 * Kept as text in the BottleId column.
	 */
	private String bottleId;
	private String code;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public long getTimestamp() { return timestamp; }
	public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public float getTimezone() { return timezone; }
	public void setTimezone(float timezone) { this.timezone = timezone; }
	public int getValue() { return value; }
	public void setValue(int value) { this.value = value; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getPeriod() { return period; }
	public void setPeriod(int period) { this.period = period; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public int getFlag() { return flag; }
	public void setFlag(int flag) { this.flag = flag; }
	public int getUnit() { return unit; }
	public void setUnit(int unit) { this.unit = unit; }
	public long getTimestampSeconds() { return timestampSeconds; }
	public void setTimestampSeconds(long timestampSeconds) { this.timestampSeconds = timestampSeconds; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public String getBottleId() { return bottleId; }
	public void setBottleId(String bottleId) { this.bottleId = bottleId; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
}
