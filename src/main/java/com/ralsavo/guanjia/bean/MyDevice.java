/*
 * Serializable data holder for one device's identifiers, firmware and hardware versions, remaining
 * days and write-count settings. It has only getters and setters with no checks, so any value,
 * including null strings, is stored exactly as given.
 */
package com.ralsavo.guanjia.bean;

import java.io.Serializable;

public class MyDevice implements Serializable
{
	private String id;// ID
	private String code;// 锅编号
	private String macAddress;// mac地址
	private int type;// 设备类型
	private String firmwareVer; // 固件版本号
	private String hardwareVer; // 硬件版本号
	private String boardId;// 电路板编号
	/**
	 * Defaults to 0 when never set.
	 */
	private int surplusDays;// 剩余天数
	/**
	 * Held as text, so a caller that needs a number must parse it.
	 */
	private String writeCount;// 写入次数
	private boolean defaultCount;// 无限写入次数
	/**
	 * Starts true, unlike the other fields, which begin as null, 0 or false, so a new object
	 * reports isCanExamination() as true until it is set otherwise.
	 */
	private boolean canExamination = true;// 可检测

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getFirmwareVer()
	{
		return firmwareVer;
	}

	public void setFirmwareVer(String firmwareVer)
	{
		this.firmwareVer = firmwareVer;
	}

	public String getHardwareVer()
	{
		return hardwareVer;
	}

	public void setHardwareVer(String hardwareVer)
	{
		this.hardwareVer = hardwareVer;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public void setBoardId(String boardId)
	{
		this.boardId = boardId;
	}

	public int getSurplusDays()
	{
		return surplusDays;
	}

	public void setSurplusDays(int surplusDays)
	{
		this.surplusDays = surplusDays;
	}

	public String getWriteCount()
	{
		return writeCount;
	}

	public void setWriteCount(String writeCount)
	{
		this.writeCount = writeCount;
	}

	public boolean isDefaultCount()
	{
		return defaultCount;
	}

	public void setDefaultCount(boolean defaultCount)
	{
		this.defaultCount = defaultCount;
	}

	public boolean isCanExamination()
	{
		return canExamination;
	}

	public void setCanExamination(boolean canExamination)
	{
		this.canExamination = canExamination;
	}

}
