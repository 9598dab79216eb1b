/*
 * Maps short upper-case label strings to Android drawable resource ids, and fills the whole table
 * inside the constructor with one put per label, so an instance is complete as soon as it exists.
 * The class adds no methods; lookups use the inherited HashMap get. Because the map is raw, get
 * returns the id as a boxed Integer typed as Object, or null for a label with no entry. Keys are
 * plain numbers 1 to 40, single letters, and two-character labels: a letter followed by a digit 1
 * to 9 or by a second letter. Nothing is static, so every new instance repeats the full fill.
 */
package eu.evteza.busscoutny;

import java.util.HashMap;

/**
 * Map of all available bus markers
 */
@SuppressWarnings("rawtypes")
final class BusMarkerMap extends HashMap {
	
	/**
	 * The constructor runs 918 puts with 918 distinct keys, so size() is 918 when it returns and
	 * no entry overwrites another. The class extends HashMap instead of wrapping one, so the table
	 * stays mutable afterwards and any holder can put, remove or clear entries. The raw HashMap
	 * base means the compiler checks neither key nor value types on put; only the pattern used
	 * here keeps every key a String and every value an int. Each drawable field is named
	 * marker_bus_ plus the key in lower case, and new labels should follow that rule.
	 */
	BusMarkerMap() {
		
		// 1 ...
		put("1", R.drawable.marker_bus_1);
		// Each value is an int constant from the generated R.drawable class, autoboxed to Integer
		// by put. No stored value can be null. A null from get therefore always means the label is
		// absent, and containsKey is not needed to tell the two cases apart.
		put("2", R.drawable.marker_bus_2);
		put("3", R.drawable.marker_bus_3);
		put("4", R.drawable.marker_bus_4);
		put("5", R.drawable.marker_bus_5);
		put("6", R.drawable.marker_bus_6);
		put("7", R.drawable.marker_bus_7);
		put("8", R.drawable.marker_bus_8);
		put("9", R.drawable.marker_bus_9);
		put("10", R.drawable.marker_bus_10);
		put("11", R.drawable.marker_bus_11);
		put("12", R.drawable.marker_bus_12);
		// HashMap documents a default capacity of 16 and a load factor of 0.75. This 13th entry
		// pushes the count past 12 and triggers the first rehash. The table keeps growing as the
		// remaining entries arrive, and every new instance pays that cost again because no initial
		// capacity is passed to the superclass.
		put("13", R.drawable.marker_bus_13);
		put("14", R.drawable.marker_bus_14);
		put("15", R.drawable.marker_bus_15);
		put("16", R.drawable.marker_bus_16);
		put("17", R.drawable.marker_bus_17);
		put("18", R.drawable.marker_bus_18);
		put("19", R.drawable.marker_bus_19);
		put("20", R.drawable.marker_bus_20);
		put("21", R.drawable.marker_bus_21);
		put("22", R.drawable.marker_bus_22);
		put("23", R.drawable.marker_bus_23);
		put("24", R.drawable.marker_bus_24);
		put("25", R.drawable.marker_bus_25);
		put("26", R.drawable.marker_bus_26);
		put("27", R.drawable.marker_bus_27);
		put("28", R.drawable.marker_bus_28);
		put("29", R.drawable.marker_bus_29);
		put("30", R.drawable.marker_bus_30);
		put("31", R.drawable.marker_bus_31);
		put("32", R.drawable.marker_bus_32);
		put("33", R.drawable.marker_bus_33);
		put("34", R.drawable.marker_bus_34);
		put("35", R.drawable.marker_bus_35);
		put("36", R.drawable.marker_bus_36);
		put("37", R.drawable.marker_bus_37);
		put("38", R.drawable.marker_bus_38);
		put("39", R.drawable.marker_bus_39);
		// The numeric run stops here, at the 40th entry. Labels such as "0", "41" or "100" have no
		// key, so get returns null for them.
		put("40", R.drawable.marker_bus_40);
		
		// A ...
		put("A", R.drawable.marker_bus_a);
		put("B", R.drawable.marker_bus_b);
		put("C", R.drawable.marker_bus_c);
		put("D", R.drawable.marker_bus_d);
		put("E", R.drawable.marker_bus_e);
		put("F", R.drawable.marker_bus_f);
		put("G", R.drawable.marker_bus_g);
		put("H", R.drawable.marker_bus_h);
		put("I", R.drawable.marker_bus_i);
		put("J", R.drawable.marker_bus_j);
		put("K", R.drawable.marker_bus_k);
		put("L", R.drawable.marker_bus_l);
		put("M", R.drawable.marker_bus_m);
		put("N", R.drawable.marker_bus_n);
		// O exists alone as well. The only later keys that begin with O are OA to OL.
		put("O", R.drawable.marker_bus_o);
		put("P", R.drawable.marker_bus_p);
		put("Q", R.drawable.marker_bus_q);
		put("R", R.drawable.marker_bus_r);
		put("S", R.drawable.marker_bus_s);
		put("T", R.drawable.marker_bus_t);
		put("U", R.drawable.marker_bus_u);
		put("V", R.drawable.marker_bus_v);
		put("W", R.drawable.marker_bus_w);
		put("X", R.drawable.marker_bus_x);
		put("Y", R.drawable.marker_bus_y);
		// Z closes the single letters. The map now holds 66 entries: 40 numbers plus 26 letters.
		put("Z", R.drawable.marker_bus_z);
		
		// A[1-9] ...
		put("A1", R.drawable.marker_bus_a1);
		put("A2", R.drawable.marker_bus_a2);
		put("A3", R.drawable.marker_bus_a3);
		put("A4", R.drawable.marker_bus_a4);
		put("A5", R.drawable.marker_bus_a5);
		put("A6", R.drawable.marker_bus_a6);
		put("A7", R.drawable.marker_bus_a7);
		put("A8", R.drawable.marker_bus_a8);
		put("A9", R.drawable.marker_bus_a9);
		
		// AA ...
		put("AA", R.drawable.marker_bus_aa);
		put("AB", R.drawable.marker_bus_ab);
		put("AC", R.drawable.marker_bus_ac);
		put("AD", R.drawable.marker_bus_ad);
		put("AE", R.drawable.marker_bus_ae);
		put("AF", R.drawable.marker_bus_af);
		put("AG", R.drawable.marker_bus_ag);
		put("AH", R.drawable.marker_bus_ah);
		put("AI", R.drawable.marker_bus_ai);
		put("AJ", R.drawable.marker_bus_aj);
		put("AK", R.drawable.marker_bus_ak);
		put("AL", R.drawable.marker_bus_al);
		put("AM", R.drawable.marker_bus_am);
		put("AN", R.drawable.marker_bus_an);
		put("AO", R.drawable.marker_bus_ao);
		put("AP", R.drawable.marker_bus_ap);
		put("AQ", R.drawable.marker_bus_aq);
		put("AR", R.drawable.marker_bus_ar);
		put("AS", R.drawable.marker_bus_as);
		put("AT", R.drawable.marker_bus_at);
		put("AU", R.drawable.marker_bus_au);
		// The order of these puts has no effect on lookups. A HashMap keeps no insertion order, so
		// iterating the keys or entries will not list labels in the order written here.
		put("AV", R.drawable.marker_bus_av);
		put("AW", R.drawable.marker_bus_aw);
		put("AX", R.drawable.marker_bus_ax);
		put("AY", R.drawable.marker_bus_ay);
		put("AZ", R.drawable.marker_bus_az);
		
		// B[1-9] ...
		put("B1", R.drawable.marker_bus_b1);
		put("B2", R.drawable.marker_bus_b2);
		put("B3", R.drawable.marker_bus_b3);
		put("B4", R.drawable.marker_bus_b4);
		put("B5", R.drawable.marker_bus_b5);
		put("B6", R.drawable.marker_bus_b6);
		put("B7", R.drawable.marker_bus_b7);
		put("B8", R.drawable.marker_bus_b8);
		put("B9", R.drawable.marker_bus_b9);

		// BA ...	
		put("BA", R.drawable.marker_bus_ba);
		put("BB", R.drawable.marker_bus_bb);
		put("BC", R.drawable.marker_bus_bc);
		put("BD", R.drawable.marker_bus_bd);
		put("BE", R.drawable.marker_bus_be);
		put("BF", R.drawable.marker_bus_bf);
		put("BG", R.drawable.marker_bus_bg);
		put("BH", R.drawable.marker_bus_bh);
		put("BI", R.drawable.marker_bus_bi);
		put("BJ", R.drawable.marker_bus_bj);
		put("BK", R.drawable.marker_bus_bk);
		put("BL", R.drawable.marker_bus_bl);
		put("BM", R.drawable.marker_bus_bm);
		put("BN", R.drawable.marker_bus_bn);
		put("BO", R.drawable.marker_bus_bo);
		put("BP", R.drawable.marker_bus_bp);
		put("BQ", R.drawable.marker_bus_bq);
		put("BR", R.drawable.marker_bus_br);
		put("BS", R.drawable.marker_bus_bs);
		put("BT", R.drawable.marker_bus_bt);
		put("BU", R.drawable.marker_bus_bu);
		put("BV", R.drawable.marker_bus_bv);
		put("BW", R.drawable.marker_bus_bw);
		put("BX", R.drawable.marker_bus_bx);
		put("BY", R.drawable.marker_bus_by);
		put("BZ", R.drawable.marker_bus_bz);
		
		// C[1-9] ...
				put("C1", R.drawable.marker_bus_c1);
				put("C2", R.drawable.marker_bus_c2);
				put("C3", R.drawable.marker_bus_c3);
				put("C4", R.drawable.marker_bus_c4);
				put("C5", R.drawable.marker_bus_c5);
				put("C6", R.drawable.marker_bus_c6);
				put("C7", R.drawable.marker_bus_c7);
				put("C8", R.drawable.marker_bus_c8);
				put("C9", R.drawable.marker_bus_c9);

		// CA ...	
		put("CA", R.drawable.marker_bus_ca);
		put("CB", R.drawable.marker_bus_cb);
		put("CC", R.drawable.marker_bus_cc);
		put("CD", R.drawable.marker_bus_cd);
		put("CE", R.drawable.marker_bus_ce);
		put("CF", R.drawable.marker_bus_cf);
		put("CG", R.drawable.marker_bus_cg);
		put("CH", R.drawable.marker_bus_ch);
		put("CI", R.drawable.marker_bus_ci);
		put("CJ", R.drawable.marker_bus_cj);
		put("CK", R.drawable.marker_bus_ck);
		put("CL", R.drawable.marker_bus_cl);
		put("CM", R.drawable.marker_bus_cm);
		put("CN", R.drawable.marker_bus_cn);
		put("CO", R.drawable.marker_bus_co);
		put("CP", R.drawable.marker_bus_cp);
		put("CQ", R.drawable.marker_bus_cq);
		put("CR", R.drawable.marker_bus_cr);
		put("CS", R.drawable.marker_bus_cs);
		put("CT", R.drawable.marker_bus_ct);
		put("CU", R.drawable.marker_bus_cu);
		put("CV", R.drawable.marker_bus_cv);
		put("CW", R.drawable.marker_bus_cw);
		put("CX", R.drawable.marker_bus_cx);
		put("CY", R.drawable.marker_bus_cy);
		put("CZ", R.drawable.marker_bus_cz);
		
		// D[1-9] ...
				put("D1", R.drawable.marker_bus_d1);
				put("D2", R.drawable.marker_bus_d2);
				put("D3", R.drawable.marker_bus_d3);
				put("D4", R.drawable.marker_bus_d4);
				put("D5", R.drawable.marker_bus_d5);
				put("D6", R.drawable.marker_bus_d6);
				put("D7", R.drawable.marker_bus_d7);
				put("D8", R.drawable.marker_bus_d8);
				put("D9", R.drawable.marker_bus_d9);

		// DA ...	
		put("DA", R.drawable.marker_bus_da);
		put("DB", R.drawable.marker_bus_db);
		put("DC", R.drawable.marker_bus_dc);
		put("DD", R.drawable.marker_bus_dd);
		put("DE", R.drawable.marker_bus_de);
		put("DF", R.drawable.marker_bus_df);
		put("DG", R.drawable.marker_bus_dg);
		put("DH", R.drawable.marker_bus_dh);
		put("DI", R.drawable.marker_bus_di);
		put("DJ", R.drawable.marker_bus_dj);
		put("DK", R.drawable.marker_bus_dk);
		put("DL", R.drawable.marker_bus_dl);
		put("DM", R.drawable.marker_bus_dm);
		put("DN", R.drawable.marker_bus_dn);
		put("DO", R.drawable.marker_bus_do);
		put("DP", R.drawable.marker_bus_dp);
		put("DQ", R.drawable.marker_bus_dq);
		put("DR", R.drawable.marker_bus_dr);
		put("DS", R.drawable.marker_bus_ds);
		put("DT", R.drawable.marker_bus_dt);
		put("DU", R.drawable.marker_bus_du);
		put("DV", R.drawable.marker_bus_dv);
		put("DW", R.drawable.marker_bus_dw);
		put("DX", R.drawable.marker_bus_dx);
		put("DY", R.drawable.marker_bus_dy);
		put("DZ", R.drawable.marker_bus_dz);
		
		// E[1-9] ...
				put("E1", R.drawable.marker_bus_e1);
				put("E2", R.drawable.marker_bus_e2);
				put("E3", R.drawable.marker_bus_e3);
				put("E4", R.drawable.marker_bus_e4);
				put("E5", R.drawable.marker_bus_e5);
				put("E6", R.drawable.marker_bus_e6);
				put("E7", R.drawable.marker_bus_e7);
				put("E8", R.drawable.marker_bus_e8);
				put("E9", R.drawable.marker_bus_e9);

		// EA ...	
		put("EA", R.drawable.marker_bus_ea);
		put("EB", R.drawable.marker_bus_eb);
		put("EC", R.drawable.marker_bus_ec);
		put("ED", R.drawable.marker_bus_ed);
		put("EE", R.drawable.marker_bus_ee);
		put("EF", R.drawable.marker_bus_ef);
		put("EG", R.drawable.marker_bus_eg);
		put("EH", R.drawable.marker_bus_eh);
		put("EI", R.drawable.marker_bus_ei);
		put("EJ", R.drawable.marker_bus_ej);
		put("EK", R.drawable.marker_bus_ek);
		put("EL", R.drawable.marker_bus_el);
		put("EM", R.drawable.marker_bus_em);
		put("EN", R.drawable.marker_bus_en);
		put("EO", R.drawable.marker_bus_eo);
		put("EP", R.drawable.marker_bus_ep);
		put("EQ", R.drawable.marker_bus_eq);
		put("ER", R.drawable.marker_bus_er);
		put("ES", R.drawable.marker_bus_es);
		put("ET", R.drawable.marker_bus_et);
		put("EU", R.drawable.marker_bus_eu);
		put("EV", R.drawable.marker_bus_ev);
		put("EW", R.drawable.marker_bus_ew);
		put("EX", R.drawable.marker_bus_ex);
		put("EY", R.drawable.marker_bus_ey);
		put("EZ", R.drawable.marker_bus_ez);
		
		// F[1-9] ...
				put("F1", R.drawable.marker_bus_f1);
				put("F2", R.drawable.marker_bus_f2);
				put("F3", R.drawable.marker_bus_f3);
				put("F4", R.drawable.marker_bus_f4);
				put("F5", R.drawable.marker_bus_f5);
				put("F6", R.drawable.marker_bus_f6);
				put("F7", R.drawable.marker_bus_f7);
				put("F8", R.drawable.marker_bus_f8);
				put("F9", R.drawable.marker_bus_f9);

		// FA ...	
		put("FA", R.drawable.marker_bus_fa);
		put("FB", R.drawable.marker_bus_fb);
		put("FC", R.drawable.marker_bus_fc);
		put("FD", R.drawable.marker_bus_fd);
		put("FE", R.drawable.marker_bus_fe);
		put("FF", R.drawable.marker_bus_ff);
		put("FG", R.drawable.marker_bus_fg);
		put("FH", R.drawable.marker_bus_fh);
		put("FI", R.drawable.marker_bus_fi);
		put("FJ", R.drawable.marker_bus_fj);
		put("FK", R.drawable.marker_bus_fk);
		put("FL", R.drawable.marker_bus_fl);
		put("FM", R.drawable.marker_bus_fm);
		put("FN", R.drawable.marker_bus_fn);
		put("FO", R.drawable.marker_bus_fo);
		put("FP", R.drawable.marker_bus_fp);
		put("FQ", R.drawable.marker_bus_fq);
		put("FR", R.drawable.marker_bus_fr);
		put("FS", R.drawable.marker_bus_fs);
		put("FT", R.drawable.marker_bus_ft);
		put("FU", R.drawable.marker_bus_fu);
		put("FV", R.drawable.marker_bus_fv);
		put("FW", R.drawable.marker_bus_fw);
		put("FX", R.drawable.marker_bus_fx);
		put("FY", R.drawable.marker_bus_fy);
		put("FZ", R.drawable.marker_bus_fz);
		
		// G[1-9] ...
				put("G1", R.drawable.marker_bus_g1);
				put("G2", R.drawable.marker_bus_g2);
				put("G3", R.drawable.marker_bus_g3);
				put("G4", R.drawable.marker_bus_g4);
				put("G5", R.drawable.marker_bus_g5);
				put("G6", R.drawable.marker_bus_g6);
				put("G7", R.drawable.marker_bus_g7);
				put("G8", R.drawable.marker_bus_g8);
				put("G9", R.drawable.marker_bus_g9);

		// GA ...	
		put("GA", R.drawable.marker_bus_ga);
		put("GB", R.drawable.marker_bus_gb);
		put("GC", R.drawable.marker_bus_gc);
		put("GD", R.drawable.marker_bus_gd);
		put("GE", R.drawable.marker_bus_ge);
		put("GF", R.drawable.marker_bus_gf);
		put("GG", R.drawable.marker_bus_gg);
		put("GH", R.drawable.marker_bus_gh);
		put("GI", R.drawable.marker_bus_gi);
		put("GJ", R.drawable.marker_bus_gj);
		put("GK", R.drawable.marker_bus_gk);
		put("GL", R.drawable.marker_bus_gl);
		put("GM", R.drawable.marker_bus_gm);
		put("GN", R.drawable.marker_bus_gn);
		put("GO", R.drawable.marker_bus_go);
		put("GP", R.drawable.marker_bus_gp);
		put("GQ", R.drawable.marker_bus_gq);
		put("GR", R.drawable.marker_bus_gr);
		put("GS", R.drawable.marker_bus_gs);
		put("GT", R.drawable.marker_bus_gt);
		put("GU", R.drawable.marker_bus_gu);
		put("GV", R.drawable.marker_bus_gv);
		put("GW", R.drawable.marker_bus_gw);
		put("GX", R.drawable.marker_bus_gx);
		put("GY", R.drawable.marker_bus_gy);
		put("GZ", R.drawable.marker_bus_gz);
		
		// H[1-9] ...
				put("H1", R.drawable.marker_bus_h1);
				put("H2", R.drawable.marker_bus_h2);
				put("H3", R.drawable.marker_bus_h3);
				put("H4", R.drawable.marker_bus_h4);
				put("H5", R.drawable.marker_bus_h5);
				put("H6", R.drawable.marker_bus_h6);
				put("H7", R.drawable.marker_bus_h7);
				put("H8", R.drawable.marker_bus_h8);
				put("H9", R.drawable.marker_bus_h9);

		// HA ...	
		put("HA", R.drawable.marker_bus_ha);
		put("HB", R.drawable.marker_bus_hb);
		put("HC", R.drawable.marker_bus_hc);
		put("HD", R.drawable.marker_bus_hd);
		put("HE", R.drawable.marker_bus_he);
		put("HF", R.drawable.marker_bus_hf);
		put("HG", R.drawable.marker_bus_hg);
		put("HH", R.drawable.marker_bus_hh);
		put("HI", R.drawable.marker_bus_hi);
		put("HJ", R.drawable.marker_bus_hj);
		put("HK", R.drawable.marker_bus_hk);
		put("HL", R.drawable.marker_bus_hl);
		put("HM", R.drawable.marker_bus_hm);
		put("HN", R.drawable.marker_bus_hn);
		put("HO", R.drawable.marker_bus_ho);
		put("HP", R.drawable.marker_bus_hp);
		put("HQ", R.drawable.marker_bus_hq);
		put("HR", R.drawable.marker_bus_hr);
		put("HS", R.drawable.marker_bus_hs);
		put("HT", R.drawable.marker_bus_ht);
		put("HU", R.drawable.marker_bus_hu);
		put("HV", R.drawable.marker_bus_hv);
		put("HW", R.drawable.marker_bus_hw);
		put("HX", R.drawable.marker_bus_hx);
		put("HY", R.drawable.marker_bus_hy);
		put("HZ", R.drawable.marker_bus_hz);

		// J[1-9] ...
		put("J1", R.drawable.marker_bus_j1);
		put("J2", R.drawable.marker_bus_j2);
		put("J3", R.drawable.marker_bus_j3);
		put("J4", R.drawable.marker_bus_j4);
		put("J5", R.drawable.marker_bus_j5);
		put("J6", R.drawable.marker_bus_j6);
		put("J7", R.drawable.marker_bus_j7);
		put("J8", R.drawable.marker_bus_j8);
		put("J9", R.drawable.marker_bus_j9);

		// JA ...	
		put("JA", R.drawable.marker_bus_ja);
		put("JB", R.drawable.marker_bus_jb);
		put("JC", R.drawable.marker_bus_jc);
		put("JD", R.drawable.marker_bus_jd);
		put("JE", R.drawable.marker_bus_je);
		put("JF", R.drawable.marker_bus_jf);
		put("JG", R.drawable.marker_bus_jg);
		put("JH", R.drawable.marker_bus_jh);
		put("JI", R.drawable.marker_bus_ji);
		put("JJ", R.drawable.marker_bus_jj);
		put("JK", R.drawable.marker_bus_jk);
		put("JL", R.drawable.marker_bus_jl);
		put("JM", R.drawable.marker_bus_jm);
		put("JN", R.drawable.marker_bus_jn);
		put("JO", R.drawable.marker_bus_jo);
		put("JP", R.drawable.marker_bus_jp);
		put("JQ", R.drawable.marker_bus_jq);
		put("JR", R.drawable.marker_bus_jr);
		put("JS", R.drawable.marker_bus_js);
		put("JT", R.drawable.marker_bus_jt);
		put("JU", R.drawable.marker_bus_ju);
		put("JV", R.drawable.marker_bus_jv);
		put("JW", R.drawable.marker_bus_jw);
		put("JX", R.drawable.marker_bus_jx);
		put("JY", R.drawable.marker_bus_jy);
		put("JZ", R.drawable.marker_bus_jz);

		// K[1-9] ...
		put("K1", R.drawable.marker_bus_k1);
		put("K2", R.drawable.marker_bus_k2);
		put("K3", R.drawable.marker_bus_k3);
		put("K4", R.drawable.marker_bus_k4);
		put("K5", R.drawable.marker_bus_k5);
		put("K6", R.drawable.marker_bus_k6);
		put("K7", R.drawable.marker_bus_k7);
		put("K8", R.drawable.marker_bus_k8);
		put("K9", R.drawable.marker_bus_k9);

		// KA ...	
		put("KA", R.drawable.marker_bus_ka);
		put("KB", R.drawable.marker_bus_kb);
		put("KC", R.drawable.marker_bus_kc);
		put("KD", R.drawable.marker_bus_kd);
		put("KE", R.drawable.marker_bus_ke);
		put("KF", R.drawable.marker_bus_kf);
		put("KG", R.drawable.marker_bus_kg);
		put("KH", R.drawable.marker_bus_kh);
		put("KI", R.drawable.marker_bus_ki);
		put("KJ", R.drawable.marker_bus_kj);
		put("KK", R.drawable.marker_bus_kk);
		put("KL", R.drawable.marker_bus_kl);
		put("KM", R.drawable.marker_bus_km);
		put("KN", R.drawable.marker_bus_kn);
		put("KO", R.drawable.marker_bus_ko);
		put("KP", R.drawable.marker_bus_kp);
		put("KQ", R.drawable.marker_bus_kq);
		put("KR", R.drawable.marker_bus_kr);
		put("KS", R.drawable.marker_bus_ks);
		put("KT", R.drawable.marker_bus_kt);
		put("KU", R.drawable.marker_bus_ku);
		put("KV", R.drawable.marker_bus_kv);
		put("KW", R.drawable.marker_bus_kw);
		put("KX", R.drawable.marker_bus_kx);
		put("KY", R.drawable.marker_bus_ky);
		put("KZ", R.drawable.marker_bus_kz);

		// L[1-9] ...
		put("L1", R.drawable.marker_bus_l1);
		put("L2", R.drawable.marker_bus_l2);
		put("L3", R.drawable.marker_bus_l3);
		put("L4", R.drawable.marker_bus_l4);
		put("L5", R.drawable.marker_bus_l5);
		put("L6", R.drawable.marker_bus_l6);
		put("L7", R.drawable.marker_bus_l7);
		put("L8", R.drawable.marker_bus_l8);
		put("L9", R.drawable.marker_bus_l9);

		// LA ...	
		put("LA", R.drawable.marker_bus_la);
		put("LB", R.drawable.marker_bus_lb);
		put("LC", R.drawable.marker_bus_lc);
		put("LD", R.drawable.marker_bus_ld);
		put("LE", R.drawable.marker_bus_le);
		put("LF", R.drawable.marker_bus_lf);
		put("LG", R.drawable.marker_bus_lg);
		put("LH", R.drawable.marker_bus_lh);
		put("LI", R.drawable.marker_bus_li);
		put("LJ", R.drawable.marker_bus_lj);
		put("LK", R.drawable.marker_bus_lk);
		put("LL", R.drawable.marker_bus_ll);
		put("LM", R.drawable.marker_bus_lm);
		put("LN", R.drawable.marker_bus_ln);
		put("LO", R.drawable.marker_bus_lo);
		put("LP", R.drawable.marker_bus_lp);
		put("LQ", R.drawable.marker_bus_lq);
		put("LR", R.drawable.marker_bus_lr);
		put("LS", R.drawable.marker_bus_ls);
		put("LT", R.drawable.marker_bus_lt);
		put("LU", R.drawable.marker_bus_lu);
		put("LV", R.drawable.marker_bus_lv);
		put("LW", R.drawable.marker_bus_lw);
		put("LX", R.drawable.marker_bus_lx);
		put("LY", R.drawable.marker_bus_ly);
		put("LZ", R.drawable.marker_bus_lz);
		
		// M[1-9] ...
		put("M1", R.drawable.marker_bus_m1);
		put("M2", R.drawable.marker_bus_m2);
		put("M3", R.drawable.marker_bus_m3);
		put("M4", R.drawable.marker_bus_m4);
		put("M5", R.drawable.marker_bus_m5);
		put("M6", R.drawable.marker_bus_m6);
		put("M7", R.drawable.marker_bus_m7);
		put("M8", R.drawable.marker_bus_m8);
		put("M9", R.drawable.marker_bus_m9);

		// MA ...	
		put("MA", R.drawable.marker_bus_ma);
		put("MB", R.drawable.marker_bus_mb);
		put("MC", R.drawable.marker_bus_mc);
		put("MD", R.drawable.marker_bus_md);
		put("ME", R.drawable.marker_bus_me);
		put("MF", R.drawable.marker_bus_mf);
		put("MG", R.drawable.marker_bus_mg);
		put("MH", R.drawable.marker_bus_mh);
		put("MI", R.drawable.marker_bus_mi);
		put("MJ", R.drawable.marker_bus_mj);
		put("MK", R.drawable.marker_bus_mk);
		put("ML", R.drawable.marker_bus_ml);
		put("MM", R.drawable.marker_bus_mm);
		put("MN", R.drawable.marker_bus_mn);
		put("MO", R.drawable.marker_bus_mo);
		put("MP", R.drawable.marker_bus_mp);
		put("MQ", R.drawable.marker_bus_mq);
		put("MR", R.drawable.marker_bus_mr);
		put("MS", R.drawable.marker_bus_ms);
		put("MT", R.drawable.marker_bus_mt);
		put("MU", R.drawable.marker_bus_mu);
		put("MV", R.drawable.marker_bus_mv);
		put("MW", R.drawable.marker_bus_mw);
		put("MX", R.drawable.marker_bus_mx);
		put("MY", R.drawable.marker_bus_my);
		put("MZ", R.drawable.marker_bus_mz);
		
		// N[1-9] ...
		put("N1", R.drawable.marker_bus_n1);
		put("N2", R.drawable.marker_bus_n2);
		put("N3", R.drawable.marker_bus_n3);
		put("N4", R.drawable.marker_bus_n4);
		put("N5", R.drawable.marker_bus_n5);
		put("N6", R.drawable.marker_bus_n6);
		put("N7", R.drawable.marker_bus_n7);
		put("N8", R.drawable.marker_bus_n8);
		put("N9", R.drawable.marker_bus_n9);

		// NA ...	
		put("NA", R.drawable.marker_bus_na);
		put("NB", R.drawable.marker_bus_nb);
		put("NC", R.drawable.marker_bus_nc);
		put("ND", R.drawable.marker_bus_nd);
		put("NE", R.drawable.marker_bus_ne);
		put("NF", R.drawable.marker_bus_nf);
		put("NG", R.drawable.marker_bus_ng);
		put("NH", R.drawable.marker_bus_nh);
		put("NI", R.drawable.marker_bus_ni);
		put("NJ", R.drawable.marker_bus_nj);
		put("NK", R.drawable.marker_bus_nk);
		put("NL", R.drawable.marker_bus_nl);
		put("NM", R.drawable.marker_bus_nm);
		put("NN", R.drawable.marker_bus_nn);
		put("NO", R.drawable.marker_bus_no);
		put("NP", R.drawable.marker_bus_np);
		put("NQ", R.drawable.marker_bus_nq);
		put("NR", R.drawable.marker_bus_nr);
		put("NS", R.drawable.marker_bus_ns);
		put("NT", R.drawable.marker_bus_nt);
		put("NU", R.drawable.marker_bus_nu);
		put("NV", R.drawable.marker_bus_nv);
		put("NW", R.drawable.marker_bus_nw);
		put("NX", R.drawable.marker_bus_nx);
		put("NY", R.drawable.marker_bus_ny);
		put("NZ", R.drawable.marker_bus_nz);
		
		// OA ...	
		put("OA", R.drawable.marker_bus_oa);
		put("OB", R.drawable.marker_bus_ob);
		put("OC", R.drawable.marker_bus_oc);
		put("OD", R.drawable.marker_bus_od);
		put("OE", R.drawable.marker_bus_oe);
		put("OF", R.drawable.marker_bus_of);
		put("OG", R.drawable.marker_bus_og);
		put("OH", R.drawable.marker_bus_oh);
		put("OI", R.drawable.marker_bus_oi);
		put("OJ", R.drawable.marker_bus_oj);
		put("OK", R.drawable.marker_bus_ok);
		put("OL", R.drawable.marker_bus_ol);
		
		// P[1-9] ...
		put("P1", R.drawable.marker_bus_p1);
		put("P2", R.drawable.marker_bus_p2);
		put("P3", R.drawable.marker_bus_p3);
		put("P4", R.drawable.marker_bus_p4);
		put("P5", R.drawable.marker_bus_p5);
		put("P6", R.drawable.marker_bus_p6);
		put("P7", R.drawable.marker_bus_p7);
		put("P8", R.drawable.marker_bus_p8);
		put("P9", R.drawable.marker_bus_p9);

		// PA ...	
		put("PA", R.drawable.marker_bus_pa);
		put("PB", R.drawable.marker_bus_pb);
		put("PC", R.drawable.marker_bus_pc);
		put("PD", R.drawable.marker_bus_pd);
		put("PE", R.drawable.marker_bus_pe);
		put("PF", R.drawable.marker_bus_pf);
		put("PG", R.drawable.marker_bus_pg);
		put("PH", R.drawable.marker_bus_ph);
		put("PI", R.drawable.marker_bus_pi);
		put("PJ", R.drawable.marker_bus_pj);
		put("PK", R.drawable.marker_bus_pk);
		put("PL", R.drawable.marker_bus_pl);
		put("PM", R.drawable.marker_bus_pm);
		put("PN", R.drawable.marker_bus_pn);
		put("PO", R.drawable.marker_bus_po);
		put("PP", R.drawable.marker_bus_pp);
		put("PQ", R.drawable.marker_bus_pq);
		put("PR", R.drawable.marker_bus_pr);
		put("PS", R.drawable.marker_bus_ps);
		put("PT", R.drawable.marker_bus_pt);
		put("PU", R.drawable.marker_bus_pu);
		put("PV", R.drawable.marker_bus_pv);
		put("PW", R.drawable.marker_bus_pw);
		put("PX", R.drawable.marker_bus_px);
		put("PY", R.drawable.marker_bus_py);
		put("PZ", R.drawable.marker_bus_pz);
		
		// Q[1-9] ...
		put("Q1", R.drawable.marker_bus_q1);
		put("Q2", R.drawable.marker_bus_q2);
		put("Q3", R.drawable.marker_bus_q3);
		put("Q4", R.drawable.marker_bus_q4);
		put("Q5", R.drawable.marker_bus_q5);
		put("Q6", R.drawable.marker_bus_q6);
		put("Q7", R.drawable.marker_bus_q7);
		put("Q8", R.drawable.marker_bus_q8);
		put("Q9", R.drawable.marker_bus_q9);

		// QA ...	
		put("QA", R.drawable.marker_bus_qa);
		put("QB", R.drawable.marker_bus_qb);
		put("QC", R.drawable.marker_bus_qc);
		put("QD", R.drawable.marker_bus_qd);
		put("QE", R.drawable.marker_bus_qe);
		put("QF", R.drawable.marker_bus_qf);
		put("QG", R.drawable.marker_bus_qg);
		put("QH", R.drawable.marker_bus_qh);
		put("QI", R.drawable.marker_bus_qi);
		put("QJ", R.drawable.marker_bus_qj);
		put("QK", R.drawable.marker_bus_qk);
		put("QL", R.drawable.marker_bus_ql);
		put("QM", R.drawable.marker_bus_qm);
		put("QN", R.drawable.marker_bus_qn);
		put("QO", R.drawable.marker_bus_qo);
		put("QP", R.drawable.marker_bus_qp);
		put("QQ", R.drawable.marker_bus_qq);
		put("QR", R.drawable.marker_bus_qr);
		put("QS", R.drawable.marker_bus_qs);
		put("QT", R.drawable.marker_bus_qt);
		put("QU", R.drawable.marker_bus_qu);
		put("QV", R.drawable.marker_bus_qv);
		put("QW", R.drawable.marker_bus_qw);
		put("QX", R.drawable.marker_bus_qx);
		put("QY", R.drawable.marker_bus_qy);
		put("QZ", R.drawable.marker_bus_qz);
		
		// R[1-9] ...
		put("R1", R.drawable.marker_bus_r1);
		put("R2", R.drawable.marker_bus_r2);
		put("R3", R.drawable.marker_bus_r3);
		put("R4", R.drawable.marker_bus_r4);
		put("R5", R.drawable.marker_bus_r5);
		put("R6", R.drawable.marker_bus_r6);
		put("R7", R.drawable.marker_bus_r7);
		put("R8", R.drawable.marker_bus_r8);
		put("R9", R.drawable.marker_bus_r9);

		// RA ...	
		put("RA", R.drawable.marker_bus_ra);
		put("RB", R.drawable.marker_bus_rb);
		put("RC", R.drawable.marker_bus_rc);
		put("RD", R.drawable.marker_bus_rd);
		put("RE", R.drawable.marker_bus_re);
		put("RF", R.drawable.marker_bus_rf);
		put("RG", R.drawable.marker_bus_rg);
		put("RH", R.drawable.marker_bus_rh);
		put("RI", R.drawable.marker_bus_ri);
		put("RJ", R.drawable.marker_bus_rj);
		put("RK", R.drawable.marker_bus_rk);
		put("RL", R.drawable.marker_bus_rl);
		put("RM", R.drawable.marker_bus_rm);
		put("RN", R.drawable.marker_bus_rn);
		put("RO", R.drawable.marker_bus_ro);
		put("RP", R.drawable.marker_bus_rp);
		put("RQ", R.drawable.marker_bus_rq);
		put("RR", R.drawable.marker_bus_rr);
		put("RS", R.drawable.marker_bus_rs);
		put("RT", R.drawable.marker_bus_rt);
		put("RU", R.drawable.marker_bus_ru);
		put("RV", R.drawable.marker_bus_rv);
		put("RW", R.drawable.marker_bus_rw);
		put("RX", R.drawable.marker_bus_rx);
		put("RY", R.drawable.marker_bus_ry);
		put("RZ", R.drawable.marker_bus_rz);
		
		// S[1-9] ...
		put("S1", R.drawable.marker_bus_s1);
		put("S2", R.drawable.marker_bus_s2);
		put("S3", R.drawable.marker_bus_s3);
		put("S4", R.drawable.marker_bus_s4);
		put("S5", R.drawable.marker_bus_s5);
		put("S6", R.drawable.marker_bus_s6);
		put("S7", R.drawable.marker_bus_s7);
		put("S8", R.drawable.marker_bus_s8);
		put("S9", R.drawable.marker_bus_s9);

		// SA ...	
		put("SA", R.drawable.marker_bus_sa);
		put("SB", R.drawable.marker_bus_sb);
		put("SC", R.drawable.marker_bus_sc);
		put("SD", R.drawable.marker_bus_sd);
		put("SE", R.drawable.marker_bus_se);
		put("SF", R.drawable.marker_bus_sf);
		put("SG", R.drawable.marker_bus_sg);
		put("SH", R.drawable.marker_bus_sh);
		put("SI", R.drawable.marker_bus_si);
		put("SJ", R.drawable.marker_bus_sj);
		put("SK", R.drawable.marker_bus_sk);
		put("SL", R.drawable.marker_bus_sl);
		put("SM", R.drawable.marker_bus_sm);
		put("SN", R.drawable.marker_bus_sn);
		put("SO", R.drawable.marker_bus_so);
		put("SP", R.drawable.marker_bus_sp);
		put("SQ", R.drawable.marker_bus_sq);
		put("SR", R.drawable.marker_bus_sr);
		put("SS", R.drawable.marker_bus_ss);
		put("ST", R.drawable.marker_bus_st);
		put("SU", R.drawable.marker_bus_su);
		put("SV", R.drawable.marker_bus_sv);
		put("SW", R.drawable.marker_bus_sw);
		put("SX", R.drawable.marker_bus_sx);
		put("SY", R.drawable.marker_bus_sy);
		put("SZ", R.drawable.marker_bus_sz);
		
		// T[1-9] ...
		put("T1", R.drawable.marker_bus_t1);
		put("T2", R.drawable.marker_bus_t2);
		put("T3", R.drawable.marker_bus_t3);
		put("T4", R.drawable.marker_bus_t4);
		put("T5", R.drawable.marker_bus_t5);
		put("T6", R.drawable.marker_bus_t6);
		put("T7", R.drawable.marker_bus_t7);
		put("T8", R.drawable.marker_bus_t8);
		put("T9", R.drawable.marker_bus_t9);

		// TA ...	
		put("TA", R.drawable.marker_bus_ta);
		put("TB", R.drawable.marker_bus_tb);
		put("TC", R.drawable.marker_bus_tc);
		put("TD", R.drawable.marker_bus_td);
		put("TE", R.drawable.marker_bus_te);
		put("TF", R.drawable.marker_bus_tf);
		put("TG", R.drawable.marker_bus_tg);
		put("TH", R.drawable.marker_bus_th);
		put("TI", R.drawable.marker_bus_ti);
		put("TJ", R.drawable.marker_bus_tj);
		put("TK", R.drawable.marker_bus_tk);
		put("TL", R.drawable.marker_bus_tl);
		put("TM", R.drawable.marker_bus_tm);
		put("TN", R.drawable.marker_bus_tn);
		put("TO", R.drawable.marker_bus_to);
		put("TP", R.drawable.marker_bus_tp);
		put("TQ", R.drawable.marker_bus_tq);
		put("TR", R.drawable.marker_bus_tr);
		put("TS", R.drawable.marker_bus_ts);
		put("TT", R.drawable.marker_bus_tt);
		put("TU", R.drawable.marker_bus_tu);
		put("TV", R.drawable.marker_bus_tv);
		put("TW", R.drawable.marker_bus_tw);
		put("TX", R.drawable.marker_bus_tx);
		put("TY", R.drawable.marker_bus_ty);
		put("TZ", R.drawable.marker_bus_tz);
		
		// U[1-9] ...
		put("U1", R.drawable.marker_bus_u1);
		put("U2", R.drawable.marker_bus_u2);
		put("U3", R.drawable.marker_bus_u3);
		put("U4", R.drawable.marker_bus_u4);
		put("U5", R.drawable.marker_bus_u5);
		put("U6", R.drawable.marker_bus_u6);
		put("U7", R.drawable.marker_bus_u7);
		put("U8", R.drawable.marker_bus_u8);
		put("U9", R.drawable.marker_bus_u9);

		// UA ...	
		put("UA", R.drawable.marker_bus_ua);
		put("UB", R.drawable.marker_bus_ub);
		put("UC", R.drawable.marker_bus_uc);
		put("UD", R.drawable.marker_bus_ud);
		put("UE", R.drawable.marker_bus_ue);
		put("UF", R.drawable.marker_bus_uf);
		put("UG", R.drawable.marker_bus_ug);
		put("UH", R.drawable.marker_bus_uh);
		put("UI", R.drawable.marker_bus_ui);
		put("UJ", R.drawable.marker_bus_uj);
		put("UK", R.drawable.marker_bus_uk);
		put("UL", R.drawable.marker_bus_ul);
		put("UM", R.drawable.marker_bus_um);
		put("UN", R.drawable.marker_bus_un);
		put("UO", R.drawable.marker_bus_uo);
		put("UP", R.drawable.marker_bus_up);
		put("UQ", R.drawable.marker_bus_uq);
		put("UR", R.drawable.marker_bus_ur);
		put("US", R.drawable.marker_bus_us);
		put("UT", R.drawable.marker_bus_ut);
		put("UU", R.drawable.marker_bus_uu);
		put("UV", R.drawable.marker_bus_uv);
		put("UW", R.drawable.marker_bus_uw);
		put("UX", R.drawable.marker_bus_ux);
		put("UY", R.drawable.marker_bus_uy);
		put("UZ", R.drawable.marker_bus_uz);

		// V[1-9] ...
		put("V1", R.drawable.marker_bus_v1);
		put("V2", R.drawable.marker_bus_v2);
		put("V3", R.drawable.marker_bus_v3);
		put("V4", R.drawable.marker_bus_v4);
		put("V5", R.drawable.marker_bus_v5);
		put("V6", R.drawable.marker_bus_v6);
		put("V7", R.drawable.marker_bus_v7);
		put("V8", R.drawable.marker_bus_v8);
		put("V9", R.drawable.marker_bus_v9);

		// VA ...	
		put("VA", R.drawable.marker_bus_va);
		put("VB", R.drawable.marker_bus_vb);
		put("VC", R.drawable.marker_bus_vc);
		put("VD", R.drawable.marker_bus_vd);
		put("VE", R.drawable.marker_bus_ve);
		put("VF", R.drawable.marker_bus_vf);
		put("VG", R.drawable.marker_bus_vg);
		put("VH", R.drawable.marker_bus_vh);
		put("VI", R.drawable.marker_bus_vi);
		put("VJ", R.drawable.marker_bus_vj);
		put("VK", R.drawable.marker_bus_vk);
		put("VL", R.drawable.marker_bus_vl);
		put("VM", R.drawable.marker_bus_vm);
		put("VN", R.drawable.marker_bus_vn);
		put("VO", R.drawable.marker_bus_vo);
		put("VP", R.drawable.marker_bus_vp);
		put("VQ", R.drawable.marker_bus_vq);
		put("VR", R.drawable.marker_bus_vr);
		put("VS", R.drawable.marker_bus_vs);
		put("VT", R.drawable.marker_bus_vt);
		put("VU", R.drawable.marker_bus_vu);
		put("VV", R.drawable.marker_bus_vv);
		put("VW", R.drawable.marker_bus_vw);
		put("VX", R.drawable.marker_bus_vx);
		put("VY", R.drawable.marker_bus_vy);
		put("VZ", R.drawable.marker_bus_vz);
		
		// W[1-9] ...
		put("W1", R.drawable.marker_bus_w1);
		put("W2", R.drawable.marker_bus_w2);
		put("W3", R.drawable.marker_bus_w3);
		put("W4", R.drawable.marker_bus_w4);
		put("W5", R.drawable.marker_bus_w5);
		put("W6", R.drawable.marker_bus_w6);
		put("W7", R.drawable.marker_bus_w7);
		put("W8", R.drawable.marker_bus_w8);
		put("W9", R.drawable.marker_bus_w9);

		// WA ...	
		put("WA", R.drawable.marker_bus_wa);
		put("WB", R.drawable.marker_bus_wb);
		put("WC", R.drawable.marker_bus_wc);
		put("WD", R.drawable.marker_bus_wd);
		put("WE", R.drawable.marker_bus_we);
		put("WF", R.drawable.marker_bus_wf);
		put("WG", R.drawable.marker_bus_wg);
		put("WH", R.drawable.marker_bus_wh);
		put("WI", R.drawable.marker_bus_wi);
		put("WJ", R.drawable.marker_bus_wj);
		put("WK", R.drawable.marker_bus_wk);
		put("WL", R.drawable.marker_bus_wl);
		put("WM", R.drawable.marker_bus_wm);
		put("WN", R.drawable.marker_bus_wn);
		put("WO", R.drawable.marker_bus_wo);
		put("WP", R.drawable.marker_bus_wp);
		put("WQ", R.drawable.marker_bus_wq);
		put("WR", R.drawable.marker_bus_wr);
		put("WS", R.drawable.marker_bus_ws);
		put("WT", R.drawable.marker_bus_wt);
		put("WU", R.drawable.marker_bus_wu);
		put("WV", R.drawable.marker_bus_wv);
		put("WW", R.drawable.marker_bus_ww);
		put("WX", R.drawable.marker_bus_wx);
		put("WY", R.drawable.marker_bus_wy);
		put("WZ", R.drawable.marker_bus_wz);
		
		// X[1-9] ...
		put("X1", R.drawable.marker_bus_x1);
		put("X2", R.drawable.marker_bus_x2);
		put("X3", R.drawable.marker_bus_x3);
		put("X4", R.drawable.marker_bus_x4);
		put("X5", R.drawable.marker_bus_x5);
		put("X6", R.drawable.marker_bus_x6);
		put("X7", R.drawable.marker_bus_x7);
		put("X8", R.drawable.marker_bus_x8);
		put("X9", R.drawable.marker_bus_x9);

		// XA ...	
		put("XA", R.drawable.marker_bus_xa);
		put("XB", R.drawable.marker_bus_xb);
		put("XC", R.drawable.marker_bus_xc);
		put("XD", R.drawable.marker_bus_xd);
		put("XE", R.drawable.marker_bus_xe);
		put("XF", R.drawable.marker_bus_xf);
		put("XG", R.drawable.marker_bus_xg);
		put("XH", R.drawable.marker_bus_xh);
		put("XI", R.drawable.marker_bus_xi);
		put("XJ", R.drawable.marker_bus_xj);
		put("XK", R.drawable.marker_bus_xk);
		put("XL", R.drawable.marker_bus_xl);
		put("XM", R.drawable.marker_bus_xm);
		put("XN", R.drawable.marker_bus_xn);
		put("XO", R.drawable.marker_bus_xo);
		put("XP", R.drawable.marker_bus_xp);
		put("XQ", R.drawable.marker_bus_xq);
		put("XR", R.drawable.marker_bus_xr);
		put("XS", R.drawable.marker_bus_xs);
		put("XT", R.drawable.marker_bus_xt);
		put("XU", R.drawable.marker_bus_xu);
		put("XV", R.drawable.marker_bus_xv);
		put("XW", R.drawable.marker_bus_xw);
		put("XX", R.drawable.marker_bus_xx);
		put("XY", R.drawable.marker_bus_xy);
		put("XZ", R.drawable.marker_bus_xz);
		
		// Y[1-9] ...
		put("Y1", R.drawable.marker_bus_y1);
		put("Y2", R.drawable.marker_bus_y2);
		put("Y3", R.drawable.marker_bus_y3);
		put("Y4", R.drawable.marker_bus_y4);
		put("Y5", R.drawable.marker_bus_y5);
		put("Y6", R.drawable.marker_bus_y6);
		put("Y7", R.drawable.marker_bus_y7);
		put("Y8", R.drawable.marker_bus_y8);
		put("Y9", R.drawable.marker_bus_y9);

		// YA ...	
		put("YA", R.drawable.marker_bus_ya);
		put("YB", R.drawable.marker_bus_yb);
		put("YC", R.drawable.marker_bus_yc);
		put("YD", R.drawable.marker_bus_yd);
		put("YE", R.drawable.marker_bus_ye);
		put("YF", R.drawable.marker_bus_yf);
		put("YG", R.drawable.marker_bus_yg);
		put("YH", R.drawable.marker_bus_yh);
		put("YI", R.drawable.marker_bus_yi);
		put("YJ", R.drawable.marker_bus_yj);
		put("YK", R.drawable.marker_bus_yk);
		put("YL", R.drawable.marker_bus_yl);
		put("YM", R.drawable.marker_bus_ym);
		put("YN", R.drawable.marker_bus_yn);
		put("YO", R.drawable.marker_bus_yo);
		put("YP", R.drawable.marker_bus_yp);
		put("YQ", R.drawable.marker_bus_yq);
		put("YR", R.drawable.marker_bus_yr);
		put("YS", R.drawable.marker_bus_ys);
		put("YT", R.drawable.marker_bus_yt);
		put("YU", R.drawable.marker_bus_yu);
		put("YV", R.drawable.marker_bus_yv);
		put("YW", R.drawable.marker_bus_yw);
		put("YX", R.drawable.marker_bus_yx);
		put("YY", R.drawable.marker_bus_yy);
		put("YZ", R.drawable.marker_bus_yz);
		
		// Z[1-9] ...
		put("Z1", R.drawable.marker_bus_z1);
		put("Z2", R.drawable.marker_bus_z2);
		put("Z3", R.drawable.marker_bus_z3);
		put("Z4", R.drawable.marker_bus_z4);
		put("Z5", R.drawable.marker_bus_z5);
		put("Z6", R.drawable.marker_bus_z6);
		put("Z7", R.drawable.marker_bus_z7);
		put("Z8", R.drawable.marker_bus_z8);
		put("Z9", R.drawable.marker_bus_z9);

		// ZA ...	
		put("ZA", R.drawable.marker_bus_za);
		put("ZB", R.drawable.marker_bus_zb);
		put("ZC", R.drawable.marker_bus_zc);
		put("ZD", R.drawable.marker_bus_zd);
		put("ZE", R.drawable.marker_bus_ze);
		put("ZF", R.drawable.marker_bus_zf);
		put("ZG", R.drawable.marker_bus_zg);
		put("ZH", R.drawable.marker_bus_zh);
		put("ZI", R.drawable.marker_bus_zi);
		put("ZJ", R.drawable.marker_bus_zj);
		put("ZK", R.drawable.marker_bus_zk);
		put("ZL", R.drawable.marker_bus_zl);
		put("ZM", R.drawable.marker_bus_zm);
		put("ZN", R.drawable.marker_bus_zn);
		put("ZO", R.drawable.marker_bus_zo);
		put("ZP", R.drawable.marker_bus_zp);
		put("ZQ", R.drawable.marker_bus_zq);
		put("ZR", R.drawable.marker_bus_zr);
		put("ZS", R.drawable.marker_bus_zs);
		put("ZT", R.drawable.marker_bus_zt);
		put("ZU", R.drawable.marker_bus_zu);
		put("ZV", R.drawable.marker_bus_zv);
		put("ZW", R.drawable.marker_bus_zw);
		put("ZX", R.drawable.marker_bus_zx);
		put("ZY", R.drawable.marker_bus_zy);
		// ZZ is the 918th and last put. No further setup follows, so a caller can query the
		// instance as soon as the constructor returns.
		put("ZZ", R.drawable.marker_bus_zz);
	}
	
}
