package com.cyleza.entity;

/**
 * 经典案例文章条目：与 RefrenceEntity 同为 studylist 的一条（title/othertitle(描述)/url/hascollect），只是不用类别和时间。
 */
public class ExampleEntity extends RefrenceEntity {
}
