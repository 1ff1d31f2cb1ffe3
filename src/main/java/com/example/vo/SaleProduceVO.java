/*
 * Adds an isself string, "0" by default, to ProduceVO, and can be built from an existing
 * ProduceVO.
 */
package com.example.vo;

public class SaleProduceVO extends ProduceVO{
    private String isself="0";

	public SaleProduceVO(){}
	
	/**
	 * Copies each listed ProduceVO property through getters and setters; isself is not taken from
	 * pro and stays "0".
	 */
	public SaleProduceVO(ProduceVO pro){
		
		super.setDistance(pro.getDistance());	
		super.setIscheck(pro.getIscheck());
		super.setLogo(pro.getLogo());
		super.setMarketid(pro.getMarketid());
		super.setMarketname(pro.getMarketname());
		super.setPname(pro.getPname());
		super.setPoint(pro.getPoint());
		super.setPrice(pro.getPrice());
		super.setProid(pro.getProid());
		super.setRawprice(pro.getRawprice());
		super.setSalenum(pro.getSalenum());
		super.setTime(pro.getTime());
		super.setTotal(pro.getTotal());
		super.setUnit(pro.getUnit());
		super.setVendor(pro.getVendor());
		
	}
	
	public String getIsself() {
		return isself;
	}
	public void setIsself(String isself) {
		this.isself = isself;
	}
    
    
}
