// Stands in for the app's pharmacy server: its state in memory (users, sessions, addresses, favourites,
// orders, prescriptions, reviews, reward points, auto-reorder) and every method's reply, with the field
// names and formats the app reads. The catalogue is seeded from pharmacy-data.json.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

class Shop {

	static final String RECEIVED = "Order received", CANCELLED = "Order cancelled";
	/** Methods that need a logged-in user; the others take a token only when there is one. */
	static final Set<String> SESSION = new HashSet<String>(Arrays.asList("logout", "pushOnOff", "addToFavourite",
			"deleteFromFavourite", "saveItem", "writeReview", "orderDetails", "checkPromoCode", "redeemPoint",
			"prescritionUpload", "checkOrderStcok", "order", "uploadPrescrition", "uploadPrescrition1", "savePrescription",
			"deletePrescription", "viewAddress", "addAddress", "deleteAddress", "orderHistory", "cancelOrder", "viewOrder",
			"reorderAll", "reorderOne", "autoReorder", "skipNextDelivery", "stopAutoDelivery"));
	/** Filter group name → product field it filters on (SubCategoryDetails compares them). */
	static final String[][] FILTERS = {{"Brand", "Brand"}, {"Discount", "Discount"}, {"Size", "Size"},
			{"Cuff Size", "cuffSize"}, {"Veg/NonVeg", "veg/NonVeg"}, {"Protein Type", "proteinType"}, {"Flavour", "flavour"},
			{"Gender", "gender"}, {"anlogDigital", "anlogDigital"}, {"Condom Type", "condomType"}, {"Concern", "Concern"}};
	static final String[] PRODUCT_FIELDS = {"ProductName", "Brand", "Mrp", "Discount", "cuffSize", "anlogDigital",
			"functionType", "flavour", "veg/NonVeg", "proteinType", "gender", "condomType", "packdetails", "Size", "popularity"};

	static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	static class User {
		String mobile, password, name = "", code, push = "1";
		boolean verified;
		double points;
		List<Address> addresses = new ArrayList<Address>();
		Set<String> favs = new LinkedHashSet<String>();
	}

	static class Address {
		String id, name, hno, street, pin, cityId, locationId, title;
		boolean def;
	}

	static class Upload {
		String id, mobile;
		byte[] data;
		boolean deleted;
	}

	static class Item {
		String id, type;
		int qty, days;
		double price, discount;
	}

	static class Order {
		String no, mobile, status = RECEIVED, depotId, addressId, sos, time, instruction;
		Date date;
		List<Item> items;
		List<String> rx;
		double bagTotal, discount, delivery, redeem, cashback, rewards;
	}

	static class Sub {
		String id, mobile;
		Item item;
		Calendar next, last;
	}

	static class Review {
		String id, productId, mobile, title, review;
		int rating;
	}

	final Map<String, String> sentCodes = new HashMap<String, String>();
	private final String base;
	private final JSONObject data;
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>(),
			medicines = new LinkedHashMap<String, JSONObject>(), salts = new LinkedHashMap<String, JSONObject>(),
			cities = new LinkedHashMap<String, JSONObject>(), locations = new LinkedHashMap<String, JSONObject>(),
			categories = new LinkedHashMap<String, JSONObject>(), subCats = new LinkedHashMap<String, JSONObject>(),
			concerns = new LinkedHashMap<String, JSONObject>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<String, Sub> subs = new LinkedHashMap<String, Sub>();
	private final List<Review> reviews = new ArrayList<Review>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>(), requests = new ArrayList<JSONObject>(),
			stockRequests = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int seq = 1, orderSeq = 100000;

	// the request being answered
	private Map<String, String> q;
	private Map<String, byte[]> files;
	private JSONObject body, out;
	private User u;

	Shop(String json, String base) throws JSONException {
		this.base = base;
		data = new JSONObject(json);
		index("products", "id", products);
		index("medicines", "id", medicines);
		index("salts", "name", salts);
		index("cities", "id", cities);
		index("locations", "id", locations);
		index("categories", "id", categories);
		index("concerns", "id", concerns);
		for (JSONObject c : categories.values()) {
			JSONArray a = c.getJSONArray("subCategories");
			for (int i = 0; i < a.length(); i++)
				subCats.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i).put("categoryId", c.getString("id")));
		}
		JSONArray a = data.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			User x = newUser(a.getJSONObject(i).getString("mobile"));
			x.password = a.getJSONObject(i).getString("password");
			x.name = a.getJSONObject(i).optString("name");
			x.verified = true;
		}
	}

	private void index(String key, String id, Map<String, JSONObject> map) throws JSONException {
		JSONArray a = data.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			map.put(a.getJSONObject(i).getString(id).toLowerCase(Locale.US), a.getJSONObject(i));
	}

	JSONObject handle(String method, Map<String, String> params, Map<String, byte[]> files, JSONObject json) throws JSONException {
		q = params;
		this.files = files;
		body = json;
		out = new JSONObject().put("requestKey", method);
		JSONObject r = new JSONObject();
		try {
			String token = p("token"), mobile = tokens.get(token);
			u = mobile == null ? null : users.get(mobile);
			if (u != null && !u.verified && !method.equals("verifyAccount"))
				u = null;
			if (!token.isEmpty() && u == null)
				throw new Fail("Invalid User.");
			if (u == null && SESSION.contains(method))
				throw new Fail("Please login to continue.");
			String message = call(method, r);
			out.put("status", "SUCCESS").put("response", r).put("message", message);
		} catch (Fail f) {
			out.put("status", "FAILURE").put("response", new JSONObject()).put("message", f.getMessage());
		}
		return out;
	}

	private String call(String method, JSONObject r) throws JSONException, Fail {
		switch (method) {
		// account
		case "login": {
			User x = users.get(p("mobile"));
			if (x == null || !x.password.equals(p("password")))
				throw new Fail("Invalid mobile number or password.");
			if (!x.verified)
				throw new Fail("Your mobile number is not verified yet. Please register again to get a new code.");
			r.put("token", newToken(x)).put("phone", x.mobile).put("name", x.name).put("push", x.push);
			return "Login successful.";
		}
		case "signUp": {
			String mobile = p("mobile");
			if (mobile.length() < 10 || p("password").length() < 6)
				throw new Fail("Please enter a valid mobile number and a password of at least 6 characters.");
			User x = users.get(mobile);
			if (x != null && x.verified)
				throw new Fail("This mobile number is already registered.");
			if (x == null)
				x = newUser(mobile);
			x.password = p("password");
			x.code = null;
			sendCode(x, false);
			r.put("token", newToken(x)).put("phone", mobile);
			return "A verification code has been sent to " + mobile + ".";
		}
		case "verifyAccount":
			if (u.code == null || !u.code.equals(p("varifyCode")))
				throw new Fail("Invalid verification code.");
			u.verified = true;
			u.code = null;
			r.put("token", p("token")).put("phone", u.mobile);
			return "Your account is verified.";
		case "resendCode":
		case "callMe": {
			User x = users.get(p("mobile"));
			if (x == null)
				throw new Fail("This mobile number is not registered.");
			sendCode(x, method.equals("callMe"));
			return method.equals("callMe") ? "You will receive a call shortly." : "Code resend successfully.";
		}
		case "forgotPassword": {
			User x = users.get(p("mobile"));
			if (x == null || x.code == null || !x.code.equals(p("verifyCode")))
				throw new Fail("Invalid verification code.");
			if (p("password").length() < 6)
				throw new Fail("Password must be atleast 6 characters.");
			x.password = p("password");
			x.verified = true;
			x.code = null;
			r.put("token", newToken(x)).put("phone", x.mobile);
			return "Your password has been changed.";
		}
		case "logout":
			tokens.remove(p("token"));
			return "Logout successfully.";
		case "pushOnOff":
			u.push = p("status").equals("1") ? "1" : "0";
			r.put("push", u.push);
			return u.push.equals("1") ? "Notifications on." : "Notifications off.";

		// location
		case "depotLists": {
			JSONArray a = new JSONArray();
			for (JSONObject l : locations.values())
				a.put(o("depotId", l.getString("depotId"), "city", cities.get(l.getString("cityId")).getString("name"),
						"cityId", l.getString("cityId"), "location", l.getString("location"), "locationId", l.getString("id")));
			r.put("depot", a);
			return a.length() + " locations.";
		}
		case "cityDetails": {
			JSONArray a = new JSONArray();
			for (JSONObject c : cities.values())
				a.put(o("id", c.getString("id"), "name", c.getString("name")));
			r.put("city", a);
			return a.length() + " cities.";
		}
		case "locationDetails": {
			JSONArray a = new JSONArray();
			for (JSONObject l : locations.values())
				if (l.getString("cityId").equals(p("cityId")))
					a.put(o("id", l.getString("id"), "location", l.getString("location"), "depotId", l.getString("depotId")));
			r.put("location", a);
			return a.length() + " locations.";
		}
		case "subLocationDetails": {
			JSONObject l = locations.get(p("locationId"));
			r.put("subLocation", l == null ? new JSONArray() : l.getJSONArray("subLocations"));
			return "Sub locations.";
		}

		// catalogue
		case "categoryList": {
			JSONArray a = new JSONArray();
			for (JSONObject c : categories.values())
				a.put(copy(c, o("image", img(c.getString("image"))), "id", "category", "SubTitel", "Remark"));
			r.put("category", a);
			return a.length() + " categories.";
		}
		case "homeContent": {
			JSONArray a = new JSONArray(), banners = data.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i), sub = subCats.get(b.getString("subCategoryId"));
				a.put(copy(b, o("categoryName", categories.get(b.getString("categoryId")).getString("category"),
						"subCategoryName", sub == null ? "" : sub.getString("name"), "image", img(b.getString("image"))),
						"id", "categoryId", "subCategoryId"));
			}
			r.put("storeTime", storeTime()).put("homeDetails", a);
			return "Home content.";
		}
		case "subCategory": {
			JSONObject c = categories.get(p("categoryId"));
			if (c == null)
				throw new Fail("Category not found.");
			JSONArray a = new JSONArray(), s = c.getJSONArray("subCategories");
			for (int i = 0; i < s.length(); i++)
				a.put(o("id", s.getJSONObject(i).getString("id"), "subCatetoryName", s.getJSONObject(i).getString("name")));
			r.put("subCategory", a);
			return a.length() + " sub categories.";
		}
		case "concern": {
			JSONArray a = new JSONArray();
			for (JSONObject c : concerns.values())
				a.put(copy(c, new JSONObject(), "id", "concern"));
			r.put("concern", a);
			return a.length() + " concerns.";
		}
		case "productList":
			return productList(r);
		case "detailsProduct": {
			JSONObject pr = products.get(p("productId"));
			if (pr == null)
				throw new Fail("Product not found.");
			JSONArray imgs = new JSONArray(), names = pr.getJSONArray("images");
			for (int i = 0; i < names.length(); i++)
				imgs.put(o(String.valueOf(i + 1), img(names.getString(i))));
			JSONObject prod = copy(pr, o("autoReorder", pr.optString("autoReorder", "no"), "image", imgs), "id", "ProductName",
					"Brand", "Mrp", "Discount", "packdetails");
			stockFields(pr, p("depotId"), prod, "stoclAvail", "stoclQty");
			prod.put("favourite", fav(pr) ? "yes" : "no");
			r.put("Product", prod).put("productDetails", pr.has("details") ? pr.getJSONObject("details") : new JSONObject())
					.put("Bullet", pr.has("Bullet") ? pr.getJSONArray("Bullet") : new JSONArray());
			return "Product details.";
		}
		case "ratingReview": {
			if (!products.containsKey(p("productId")))
				throw new Fail("Product not found.");
			int[] count = new int[6];
			JSONArray a = new JSONArray();
			for (Review v : reviews)
				if (v.productId.equals(p("productId"))) {
					count[v.rating]++;
					User by = users.get(v.mobile);
					a.put(o("id", v.id, "mobile", v.mobile, "title", v.title, "rating", v.rating, "review", v.review, "username",
							by.name.isEmpty() ? "User ******" + v.mobile.substring(v.mobile.length() - 4) : by.name));
				}
			r.put("rating", o("five", count[5], "foure", count[4], "three", count[3], "two", count[2], "one", count[1]))
					.put("review", a);
			return a.length() + " reviews.";
		}
		case "writeReview":
			return writeReview();
		case "detailMedicine": {
			JSONObject m = medicines.get(p("medicineId"));
			if (m == null)
				throw new Fail("Medicine not found.");
			JSONArray subst = new JSONArray(), salt = new JSONArray();
			for (JSONObject s : medicines.values())
				if (s != m && saltSet(s).equals(saltSet(m)))
					subst.put(copy(s, o("image", img(s.getString("image"))), "id", "name", "manufacturer_name", "packSize", "MRP",
							"Discount", "pack_qty", "pack_type", "packdetails"));
			for (String n : saltSet(m))
				salt.put(salts.get(n));
			JSONObject med = copy(m, o("image", img(m.getString("image")), "favourite", fav(m) ? "yes" : "no",
					"Discount", d(m.getString("Discount")) == 0 ? "" : m.getString("Discount")), "id", "name",
					"manufacturer_name", "packdetails", "MRP", "pack_type", "autoReorder", "impactOnPregnancy", "impactDuringLactation");
			stockFields(m, p("depotId"), med, "stoclAvail", "stock_total_count");
			r.put("Substitute", subst).put("Medicine", med).put("Salt", salt);
			return "Medicine details.";
		}
		case "searchMedicine":
		case "sideSearch":
			return search(method.equals("sideSearch"));
		case "searchSaltMedicine": {
			JSONObject salt = salts.get(p("saltName").toLowerCase(Locale.US));
			JSONArray a = new JSONArray();
			for (JSONObject m : medicines.values())
				if (salt != null && saltSet(m).contains(p("saltName").toLowerCase(Locale.US)))
					a.put(copy(m, o("Manufacturers", m.getString("manufacturer_name"), "type", m.getString("pack_type")), "id",
							"name", "MRP", "Discount", "packdetails"));
			out.put("medicine", a).put("Salt", salt != null ? salt : o("name", "", "typical_usage", "", "side_effects", "",
					"drugInteraction", "", "mechanism_of_action", ""));
			return a.length() == 0 ? "No medicines available." : a.length() + " medicines.";
		}
		case "addToFavourite":
		case "deleteFromFavourite": {
			JSONObject it = item(p("type"), p("itemId"));
			if (it == null)
				throw new Fail("Item not found.");
			if (method.equals("addToFavourite"))
				u.favs.add(key(it));
			else
				u.favs.remove(key(it));
			return method.equals("addToFavourite") ? "Added to favourites." : "Removed from favourites.";
		}
		case "saveItem": {
			JSONArray a = new JSONArray();
			for (String k : u.favs) {
				JSONObject it = item(k.substring(0, k.indexOf(':')), k.substring(k.indexOf(':') + 1)), row = o("id", it.getString("id"),
						"type", isMed(it) ? "medicine" : "product", "name", name(it), "MRP", mrpText(it), "Discount", it.getString("Discount"),
						"medicineType", it.optString("pack_type"), "image", image(it), "manufacturer", maker(it), "packdetails",
						it.getString("packdetails"));
				a.put(stockFields(it, p("depotId"), row, "stoclAvail", "stockQty"));
			}
			if (a.length() == 0)
				throw new Fail("No Item available.");
			r.put("saveItem", a);
			return a.length() + " saved items.";
		}
		case "requestOutOfStock": {
			JSONObject it = item(p("type"), p("medicineId"));
			if (it == null)
				throw new Fail("Item not found.");
			stockRequests.add(o("mobile", u == null ? "" : u.mobile, "item", key(it), "depotId", p("depotId"), "typeRequest",
					p("typeRequest")));
			return p("typeRequest").equals("notAvailable") ? "Thank you. We will make " + name(it) + " available at your location soon."
					: "Thank you. We will let you know when " + name(it) + " is back in stock.";
		}

		// bag and orders
		case "orderDetails":
		case "checkOrderStcok": {
			JSONArray a = new JSONArray();
			for (String pair : p("orderView").split(",")) {
				String[] s = pair.trim().split(":");
				if (s[0].isEmpty())
					continue;
				String type = s.length > 1 ? s[1] : "";
				JSONObject it = item(type, s[0]), row = o("id", s[0], "type", type);
				stockFields(it, p("depotId"), row, null, "stockQty");
				if (method.equals("orderDetails"))
					row.put("prescriptionRequired", it == null ? "no" : it.optString("prescriptionRequired", "no"))
							.put("MRP", it == null ? "0" : mrpText(it)).put("Discount", it == null ? "0" : it.getString("Discount"))
							.put("medicineType", it == null ? "" : it.optString("pack_type")).put("image", it == null ? "" : image(it))
							.put("autoReorder", it == null ? "no" : it.optString("autoReorder", "no"))
							.put("name", it == null ? "Item not available" : name(it)).put("manufacturer", it == null ? "" : maker(it))
							.put("packdetails", it == null ? "" : it.getString("packdetails"));
				a.put(row);
			}
			if (method.equals("orderDetails"))
				r.put("storeTime", storeTime());
			r.put("oderDetails", a);
			return a.length() + " items.";
		}
		case "checkPromoCode": {
			JSONArray a = data.getJSONArray("promoCodes");
			for (int i = 0; i < a.length(); i++)
				if (a.getJSONObject(i).getString("code").equalsIgnoreCase(p("code"))) {
					r.put("discount", a.getJSONObject(i).getString("discount"));
					return "Coupon applied. You get " + a.getJSONObject(i).getString("discount") + "% cashback.";
				}
			throw new Fail("Invalid coupon code.");
		}
		case "redeemPoint":
			r.put("redeemPoint", money(u.points));
			return "Your reward balance.";
		case "prescritionUpload":
		case "uploadPrescrition": {
			if (method.equals("uploadPrescrition") && q.containsKey("addressId")) {
				where(p("depotId"), p("addressId"));
				List<String> rx = new ArrayList<String>();
				for (int i = 1; i <= 4; i++)
					if (files.containsKey("prescritionImg" + i))
						rx.add(upload(files.get("prescritionImg" + i)).id);
				return prescriptionOrder(rx, r);
			}
			byte[] f = files.get(method.equals("prescritionUpload") ? "prescritionPic" : "prescritionImg");
			if (f == null)
				throw new Fail("Please attach a photo of your prescription.");
			Upload up = upload(f);
			r.put("uploadId", up.id).put("image", base + "images/rx" + up.id + ".jpg");
			return "Prescription uploaded successfully.";
		}
		case "uploadPrescrition1": {
			List<String> rx = new ArrayList<String>();
			for (String id : p("uploadId").split(","))
				if (!id.trim().isEmpty())
					rx.add(id.trim());
			return prescriptionOrder(rx, r);
		}
		case "order": {
			JSONArray lines = body == null ? null : body.optJSONArray("Order");
			if (lines == null || lines.length() == 0)
				throw new Fail("Your bag is empty.");
			List<Item> items = new ArrayList<Item>();
			for (int i = 0; i < lines.length(); i++) {
				JSONObject l = lines.getJSONObject(i);
				Item it = new Item();
				it.id = l.optString("item_id");
				it.type = l.optString("type");
				it.qty = (int) d(l.optString("qty"));
				it.days = l.optString("autoreorder").equalsIgnoreCase("yes") ? (int) d(l.optString("noOfDay")) : 0;
				items.add(it);
			}
			List<String> rx = new ArrayList<String>();
			for (String id : p("prescriptionId").split(","))
				if (!id.trim().isEmpty())
					rx.add(id.trim());
			Order o = place(items, rx, p("depotId"), p("addressId"), p("sosDelivery"), p("preferredTime"), p("instruction"),
					d(p("deviverycharge")), d(p("redeemPoint")), d(p("coupanDiscount")));
			// one rupee of rewards for each whole Rs.100 paid, as OrderConfirmation announces
			o.rewards = Math.floor(total(o) / 100);
			u.points += o.rewards;
			r.put("orderNo", o.no);
			return "Your order has been placed. Order No: " + o.no;
		}
		case "savePrescription": {
			JSONArray a = new JSONArray();
			for (Upload up : uploads.values())
				if (up.mobile.equals(u.mobile) && !up.deleted)
					a.put(o("id", up.id, "image", base + "images/rx" + up.id + ".jpg"));
			if (a.length() == 0)
				throw new Fail("No Upload Prescription.");
			r.put("uploadPrescription", a);
			return a.length() + " prescriptions.";
		}
		case "deletePrescription": {
			Upload up = uploads.get(p("uploadId"));
			if (up == null || !up.mobile.equals(u.mobile) || up.deleted)
				throw new Fail("Prescription not found.");
			up.deleted = true;
			return "Prescription deleted.";
		}
		case "viewAddress": {
			if (u.addresses.isEmpty())
				throw new Fail("No address found. Please add an address.");
			JSONArray a = new JSONArray();
			for (Address x : u.addresses)
				a.put(o("id", x.id, "name", x.name, "hno", x.hno, "street", x.street, "pin", x.pin, "title", x.title,
						"defaultAddress", x.def ? "yes" : "no", "cityId", x.cityId, "city", cities.get(x.cityId).getString("name"),
						"locationId", x.locationId, "location", locations.get(x.locationId).getString("location"),
						"subLocationId", "", "subLocation", ""));
			r.put("name", u.name).put("storeTime", storeTime()).put("address", a);
			return a.length() + " addresses.";
		}
		case "addAddress": {
			JSONObject loc = locations.get(p("location"));
			if (loc == null || !loc.getString("cityId").equals(p("city")))
				throw new Fail("Please choose your city and location.");
			if (p("name").isEmpty() || p("hno").isEmpty() || p("street").isEmpty() || p("pin").isEmpty())
				throw new Fail("Please fill in the name, house, street and mobile number.");
			Address a = p("id").isEmpty() ? null : address(p("id"));
			if (a == null && !p("id").isEmpty())
				throw new Fail("Address not found.");
			boolean added = a == null;
			if (added) {
				a = new Address();
				a.id = String.valueOf(seq++);
				u.addresses.add(a);
			}
			a.name = p("name");
			a.hno = p("hno");
			a.street = p("street");
			a.pin = p("pin");
			a.cityId = p("city");
			a.locationId = p("location");
			a.title = p("title");
			if (p("defaultAddress").equalsIgnoreCase("yes") || u.addresses.size() == 1)
				for (Address x : u.addresses)
					x.def = x == a;
			if (a.def || u.name.isEmpty())
				u.name = a.name;
			return added ? "Address added successfully." : "Address updated successfully.";
		}
		case "deleteAddress": {
			Address a = address(p("addressId"));
			if (a == null)
				throw new Fail("Address not found.");
			u.addresses.remove(a);
			if (a.def && !u.addresses.isEmpty())
				u.addresses.get(0).def = true;
			return "Address deleted.";
		}
		case "orderHistory": {
			JSONArray a = new JSONArray();
			List<Order> list = new ArrayList<Order>(orders.values());
			for (int i = list.size() - 1; i >= 0; i--) {
				Order o = list.get(i);
				if (o.mobile.equals(u.mobile))
					a.put(o("orderNo", o.no, "orderDate", new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US).format(o.date),
							"orderStatus", o.status, "bagTotal", num(o.bagTotal), "deliverycharge", num(o.delivery), "discount",
							num(o.discount), "redeemPoint", num(o.redeem), "orderPrice", num(total(o))));
			}
			if (a.length() == 0)
				throw new Fail("No Order.");
			r.put("order", a);
			return a.length() + " orders.";
		}
		case "cancelOrder": {
			Order o = ownOrder(p("orderNo"));
			if (!o.status.equals(RECEIVED))
				throw new Fail("This order can no longer be cancelled.");
			o.status = CANCELLED;
			for (Item i : o.items) {
				JSONObject stock = item(i.type, i.id).getJSONObject("stock");
				stock.put(o.depotId, stock.optInt(o.depotId) + i.qty);
			}
			u.points = Math.max(0, u.points + o.redeem - o.cashback - o.rewards);
			for (Iterator<Sub> it = subs.values().iterator(); it.hasNext();)
				if (it.next().id.startsWith(o.no + "-"))
					it.remove();
			return "Your order has been cancelled.";
		}
		case "viewOrder": {
			Order o = ownOrder(p("orderNo"));
			String st = o.status.equals(CANCELLED) ? "cancelled" : "received";
			JSONArray a = new JSONArray(), rx = new JSONArray();
			for (Item i : o.items) {
				JSONObject it = item(i.type, i.id), row = o("preferredTime", o.time, "orderStatus", st, "itemName", name(it), "MRP",
						num(i.price), "orderQty", String.valueOf(i.qty), "sosDelivery", o.sos, "type", it.optString("pack_type"), "image",
						image(it), "favourite", fav(it) ? "yes" : "no", "itemType", i.type, "itemId", i.id, "productId", i.id);
				a.put(stockFields(it, o.depotId, row, null, "stockQty"));
			}
			for (String id : o.rx)
				rx.put(o("image", base + "images/rx" + id + ".jpg"));
			if (a.length() > 0)
				r.put("orderView", a);
			r.put("preferredTime", o.time).put("orderPrescriptions", rx);
			return "Order " + o.no + ".";
		}
		case "reorderAll":
		case "reorderOne": {
			String ref = method.equals("reorderAll") ? p("orderNo") : p("orderId");
			Order o = ownOrder(ref.contains("-") ? ref.substring(0, ref.indexOf('-')) : ref);
			List<Item> items = new ArrayList<Item>();
			for (int n = 0; n < o.items.size(); n++)
				if (method.equals("reorderAll") || ref.equals(o.no + "-" + (n + 1))) {
					Item i = new Item();
					i.id = o.items.get(n).id;
					i.type = o.items.get(n).type;
					i.qty = o.items.get(n).qty;
					items.add(i);
				}
			if (items.isEmpty() && (method.equals("reorderOne") || o.rx.isEmpty()))
				throw new Fail("Item not found.");
			Order again = place(items, o.rx, o.depotId, o.addressId, "no", "Immediate", "", -1, 0, 0);
			return "Your order has been placed again. Order No: " + again.no;
		}
		case "autoReorder": {
			JSONArray a = new JSONArray();
			for (Sub s : subs.values())
				if (s.mobile.equals(u.mobile)) {
					JSONObject it = item(s.item.type, s.item.id);
					a.put(o("orderId", s.id, "itemType", s.item.type, "productId", s.item.id, "itemName", name(it), "packdetails",
							it.getString("packdetails"), "autoEvery", String.valueOf(s.item.days), "nextDeliveryDate", date(s.next),
							"lastDeliveryDate", date(s.last), "orderQty", String.valueOf(s.item.qty), "image", image(it)));
				}
			if (a.length() == 0)
				throw new Fail("No Order.");
			r.put("autoReorder", a);
			return a.length() + " auto deliveries.";
		}
		case "skipNextDelivery":
		case "stopAutoDelivery": {
			Sub s = subs.get(p("orderId"));
			if (s == null || !s.mobile.equals(u.mobile))
				throw new Fail("Auto delivery not found.");
			if (method.equals("stopAutoDelivery")) {
				subs.remove(s.id);
				return "Auto delivery stopped.";
			}
			Calendar next = (Calendar) s.next.clone();
			next.add(Calendar.DATE, s.item.days);
			if (next.after(s.last))
				throw new Fail("Skip Next Delivery failure. Next delivery cannot exceed last delivery date.");
			s.next = next;
			return "Next delivery skipped. Your next delivery is on " + date(next) + ".";
		}

		// support
		case "faq":
			r.put("Faq", data.getJSONArray("faq"));
			return "FAQ.";
		case "feedback":
			if (p("message").isEmpty())
				throw new Fail("Please write your feedback.");
			feedback.add(o("mobile", u == null ? "" : u.mobile, "message", p("message")));
			return "Thank you for your feedback.";
		case "request":
			if (p("medicineProduct").isEmpty())
				throw new Fail("Please enter the medicine or product name.");
			requests.add(o("mobile", u == null ? "" : u.mobile, "medicineProduct", p("medicineProduct"), "remark", p("remark")));
			return "Your request has been submitted. We will get back to you soon.";
		default:
			throw new Fail("Unknown method " + method + ".");
		}
	}

	private String productList(JSONObject r) throws JSONException, Fail {
		String id = p("subcategoryId"), type = p("type"), category = null;
		if (type.equals("viewall"))
			category = id;
		else if (type.equals("subcategory"))
			category = subCats.containsKey(id) ? subCats.get(id).getString("categoryId") : null;
		else if (!type.equals("concern"))
			throw new Fail("Unknown list type.");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject pr : products.values()) {
			String sub = pr.getString("subCategoryId");
			boolean in = type.equals("viewall") ? subCats.get(sub).getString("categoryId").equals(id)
					: type.equals("subcategory") ? sub.equals(id) : pr.getJSONArray("concernIds").toString().contains("\"" + id + "\"");
			if (!in)
				continue;
			JSONArray cs = pr.getJSONArray("concernIds");
			JSONObject row = o("id", pr.getString("id"), "image", image(pr), "bestSelling", String.valueOf(pr.optInt("sold")),
					"Concern", cs.length() > 0 ? concerns.get(cs.getString(0)).getString("concern") : "");
			for (String f : PRODUCT_FIELDS)
				row.put(f, pr.optString(f));
			rows.add(row);
		}
		JSONArray filter = new JSONArray(), ads = new JSONArray(), banners = data.getJSONArray("banners");
		for (String[] f : FILTERS) {
			Set<String> values = new TreeSet<String>();
			for (JSONObject row : rows)
				if (!row.getString(f[1]).isEmpty())
					values.add(row.getString(f[1]));
			if (!values.isEmpty())
				filter.put(o(f[0], new JSONArray(values)));
		}
		for (int i = 0; i < banners.length(); i++)
			if (banners.getJSONObject(i).getString("categoryId").equals(category))
				ads.put(o("image", img(banners.getJSONObject(i).getString("image"))));
		r.put("Product", new JSONArray(rows)).put("Filter", filter).put("Advertisement", ads);
		return rows.isEmpty() ? "No Product available." : rows.size() + " products found.";
	}

	private String writeReview() throws JSONException, Fail {
		String pid = p("productId");
		if (!products.containsKey(pid))
			throw new Fail("Product not found.");
		int rating = (int) Math.min(5, Math.round(d(p("rating"))));
		if (rating < 1)
			throw new Fail("Please give a rating.");
		if (p("title").isEmpty())
			throw new Fail("Please enter a title.");
		Review v = null;
		for (Review x : reviews)
			if (x.productId.equals(pid) && x.mobile.equals(u.mobile))
				v = x;
		if (!p("reviewId").isEmpty() && (v == null || !v.id.equals(p("reviewId"))))
			throw new Fail("Review not found.");
		if (v == null) {
			v = new Review();
			v.id = String.valueOf(seq++);
			v.productId = pid;
			v.mobile = u.mobile;
			reviews.add(v);
		}
		v.rating = rating;
		v.title = p("title");
		v.review = p("review");
		return "Thank you, your review has been saved.";
	}

	/** searchMedicine and sideSearch: their lists sit at the top level of the reply. */
	private String search(boolean side) throws JSONException, Fail {
		String s = p("medicine").toLowerCase(Locale.US);
		if (s.isEmpty())
			throw new Fail("Please provide Medicine Name");
		JSONArray salt = new JSONArray(), med = new JSONArray(), otc = new JSONArray();
		for (JSONObject x : salts.values())
			if (x.getString("name").toLowerCase(Locale.US).contains(s))
				salt.put(o("id", x.getString("id"), "name", x.getString("name")));
		for (JSONObject m : medicines.values()) {
			boolean hit = m.getString("name").toLowerCase(Locale.US).contains(s);
			for (String n : saltSet(m))
				hit |= n.contains(s);
			if (hit)
				med.put(side ? o("id", m.getString("id"), "name", m.getString("name"), "itemType", "Medicine", "type",
						m.getString("pack_type"), "image", image(m), "Manufacturers", m.getString("manufacturer_name"), "packdetails",
						m.getString("packdetails")) : copy(m, o("Manufacturers", m.getString("manufacturer_name"), "type",
						m.getString("pack_type")), "id", "name", "packdetails", "MRP"));
		}
		for (JSONObject pr : products.values())
			if ((pr.getString("ProductName") + " " + pr.getString("Brand")).toLowerCase(Locale.US).contains(s))
				otc.put(o("id", pr.getString("id"), "name", pr.getString("ProductName"), "image", image(pr), "packdetails",
						pr.getString("packdetails"), side ? "Manufacturers" : "Brand", pr.getString("Brand"), side ? "itemType" : "Mrp",
						side ? "OTC" : pr.getString("Mrp")));
		if (!side)
			out.put("salt", salt);
		out.put("medicine", med).put("otcProduct", otc);
		if (salt.length() + med.length() + otc.length() == 0)
			throw new Fail("No medicine found for \"" + p("medicine") + "\".");
		return "Search results.";
	}

	/** Checks and stores an order, takes its stock, and starts its auto-reorder deliveries. delivery < 0: work it out. */
	private Order place(List<Item> items, List<String> rx, String depot, String addressId, String sos, String time,
			String instruction, double delivery, double redeem, double cashback) throws JSONException, Fail {
		where(depot, addressId);
		for (String id : rx)
			if (!uploads.containsKey(id) || !uploads.get(id).mobile.equals(u.mobile))
				throw new Fail("Prescription not found.");
		double bag = 0, dis = 0;
		for (Item i : items) {
			JSONObject it = item(i.type, i.id);
			if (it == null)
				throw new Fail("An item in your bag is no longer sold.");
			if (i.qty < 1 || !it.getJSONObject("stock").has(depot) || it.getJSONObject("stock").getInt(depot) < i.qty)
				throw new Fail(name(it) + " is not available in the quantity ordered.");
			if (it.optString("prescriptionRequired").equals("yes") && rx.isEmpty())
				throw new Fail("A prescription is required for " + name(it) + ".");
			i.type = isMed(it) ? "medicine" : "product";
			i.price = d(mrpText(it));
			i.discount = d(it.getString("Discount"));
			bag += i.price * i.qty;
			dis += i.price * i.qty * i.discount / 100;
		}
		if (redeem > u.points + 0.005)
			throw new Fail("Your reward balance is only Rs." + money(u.points) + ".");
		Order o = new Order();
		o.no = String.valueOf(++orderSeq);
		o.mobile = u.mobile;
		o.date = now();
		o.items = items;
		o.rx = new ArrayList<String>(rx);
		o.depotId = depot;
		o.addressId = addressId;
		o.sos = sos.equalsIgnoreCase("yes") ? "yes" : "no";
		o.time = time.isEmpty() ? "Immediate" : time;
		o.instruction = instruction;
		o.bagTotal = round(bag);
		o.discount = round(dis);
		o.delivery = delivery >= 0 ? delivery : (o.sos.equals("yes") ? 50 : 0) + (bag - dis > 150 || items.isEmpty() ? 0 : 50);
		o.redeem = redeem;
		o.cashback = round(Math.max(0, Math.min(cashback, bag - dis)));
		for (int n = 0; n < items.size(); n++) {
			Item i = items.get(n);
			JSONObject it = item(i.type, i.id);
			it.getJSONObject("stock").put(depot, it.getJSONObject("stock").getInt(depot) - i.qty);
			it.put("sold", it.optInt("sold") + i.qty);
			if (i.days > 0) {
				Sub s = new Sub();
				s.id = o.no + "-" + (n + 1);
				s.mobile = u.mobile;
				s.item = i;
				s.next = Calendar.getInstance();
				s.next.setTime(o.date);
				s.last = (Calendar) s.next.clone();
				s.next.add(Calendar.DATE, i.days);
				s.last.add(Calendar.DATE, i.days * data.getInt("autoReorderDeliveries"));
				subs.put(s.id, s);
			}
		}
		u.points = u.points - redeem + o.cashback;
		orders.put(o.no, o);
		return o;
	}

	/** uploadPrescrition / uploadPrescrition1: an order on prescriptions alone, priced later; orderNo at the top level. */
	private String prescriptionOrder(List<String> rx, JSONObject r) throws JSONException, Fail {
		if (rx.isEmpty())
			throw new Fail("Please attach a photo of your prescription.");
		Order o = place(new ArrayList<Item>(), rx, p("depotId"), p("addressId"), p("sosDelivery"), p("preferredTime"),
				p("instruction"), p("sosDelivery").equalsIgnoreCase("yes") ? 50 : 0, 0, 0);
		out.put("orderNo", o.no);
		r.put("orderNo", o.no);
		return "Your order has been placed. Order No: " + o.no;
	}

	private void where(String depot, String addressId) throws JSONException, Fail {
		boolean known = false;
		for (JSONObject l : locations.values())
			known |= l.getString("depotId").equals(depot);
		if (!known)
			throw new Fail("Please choose your location first.");
		if (address(addressId) == null)
			throw new Fail("Please add a delivery address.");
	}

	private Upload upload(byte[] f) {
		Upload up = new Upload();
		up.id = String.valueOf(seq++);
		up.mobile = u.mobile;
		up.data = f;
		uploads.put(up.id, up);
		return up;
	}

	/** An uploaded prescription served as /images/rx<id>.jpg, or null. */
	byte[] uploadData(String name) {
		Upload up = name.startsWith("rx") && name.endsWith(".jpg") ? uploads.get(name.substring(2, name.length() - 4)) : null;
		return up == null ? null : up.data;
	}

	private Order ownOrder(String no) throws Fail {
		Order o = orders.get(no);
		if (o == null || !o.mobile.equals(u.mobile))
			throw new Fail("Order not found.");
		return o;
	}

	private Address address(String id) {
		for (Address a : u.addresses)
			if (a.id.equals(id))
				return a;
		return null;
	}

	private User newUser(String mobile) {
		User x = new User();
		x.mobile = mobile;
		x.points = data.optDouble("signupBonus", 0);
		users.put(mobile, x);
		return x;
	}

	private String newToken(User x) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, x.mobile);
		return t;
	}

	/** The SMS gateway and the phone call are not rebuilt: the code is printed and kept. A pending code is sent again. */
	private void sendCode(User x, boolean call) {
		if (x.code == null)
			x.code = String.format(Locale.US, "%04d", random.nextInt(10000));
		sentCodes.put(x.mobile, x.code);
		System.out.println(call ? "Call to " + x.mobile + ": your verification code is " + x.code
				: "SMS to " + x.mobile + ": Your Pills & More verification code is: " + x.code);
	}

	/** Store hours from the data file; the system property stubserver.time (HH:mm) fixes the time of day. */
	private JSONObject storeTime() throws JSONException {
		JSONObject h = data.getJSONObject("storeHours");
		Date now = now();
		String t = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
		boolean open = t.compareTo(h.getString("open")) >= 0 && t.compareTo(h.getString("close")) < 0;
		return o("status", open ? "open" : "close", "openTime", h.getString("open"), "closeTime", h.getString("close"),
				"currentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
	}

	private static Date now() {
		Calendar c = Calendar.getInstance();
		String t = System.getProperty("stubserver.time");
		if (t != null && t.matches("\\d\\d:\\d\\d")) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t.substring(0, 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(t.substring(3)));
			c.set(Calendar.SECOND, 0);
		}
		return c.getTime();
	}

	/** Puts the availability ("yes" when the depot stocks the item at all) and the whole count under the given names. */
	private JSONObject stockFields(JSONObject it, String depot, JSONObject row, String availKey, String qtyKey) throws JSONException {
		boolean avail = it != null && it.getJSONObject("stock").has(depot);
		if (availKey != null)
			row.put(availKey, avail ? "yes" : "no");
		return row.put(qtyKey, String.valueOf(avail ? it.getJSONObject("stock").getInt(depot) : 0));
	}

	private JSONObject item(String type, String id) {
		return type.equalsIgnoreCase("medicine") ? medicines.get(id) : type.equalsIgnoreCase("product") ? products.get(id) : null;
	}

	private static boolean isMed(JSONObject it) {
		return it.has("pack_type");
	}

	private static String key(JSONObject it) throws JSONException {
		return (isMed(it) ? "medicine:" : "product:") + it.getString("id");
	}

	private boolean fav(JSONObject it) throws JSONException {
		return u != null && u.favs.contains(key(it));
	}

	private static String name(JSONObject it) throws JSONException {
		return it.getString(isMed(it) ? "name" : "ProductName");
	}

	private static String mrpText(JSONObject it) throws JSONException {
		return it.getString(isMed(it) ? "MRP" : "Mrp");
	}

	private static String maker(JSONObject it) throws JSONException {
		return it.getString(isMed(it) ? "manufacturer_name" : "Brand");
	}

	private String image(JSONObject it) throws JSONException {
		return img(isMed(it) ? it.getString("image") : it.getJSONArray("images").getString(0));
	}

	private String img(String name) {
		return base + "images/" + name + ".png";
	}

	private static Set<String> saltSet(JSONObject m) throws JSONException {
		Set<String> s = new TreeSet<String>();
		for (int i = 0; i < m.getJSONArray("salts").length(); i++)
			s.add(m.getJSONArray("salts").getString(i).toLowerCase(Locale.US));
		return s;
	}

	private static double total(Order o) {
		return round(o.bagTotal + o.delivery - o.discount - o.redeem);
	}

	private String p(String k) {
		String v = q.get(k);
		return v == null ? "" : v.trim();
	}

	private static double d(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String num(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String date(Calendar c) {
		return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(c.getTime());
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String k : keys)
			to.put(k, from.optString(k));
		return to;
	}
}
