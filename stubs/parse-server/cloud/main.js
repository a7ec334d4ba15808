// The app's cloud functions. Verification codes live in the Verification class, which only the
// master key reads; the SMS stand-in writes each code to the server's log.
const crypto = require('crypto');
const master = { useMasterKey: true };

const randomCode = digits => String(crypto.randomInt(10 ** (digits - 1), 10 ** digits));

async function sendCode(userId, mobile) {
  const query = new Parse.Query('Verification').equalTo('userId', userId);
  const verification = (await query.first(master)) || new Parse.Object('Verification', { userId });
  verification.setACL(new Parse.ACL());
  const code = randomCode(4);
  await verification.save({ code }, master);
  console.log(`SMS to ${mobile}: your Weltenix code is ${code}`);
}

const getUser = userId => new Parse.Query(Parse.User).get(userId, master);

// Turns each waiting gift into a coupon of the user's and marks it issued.
async function issue(userId, orderDetails) {
  for (const gift of orderDetails) {
    const coupon = new Parse.Object('IssuedCoupons', { userId, couponCode: randomCode(8), isRedeemed: false });
    for (const field of ['productCategory', 'brand', 'productName', 'productDesc', 'giverName',
      'message', 'validityDate', 'redemptionLocation']) {
      coupon.set(field, gift.get(field));
    }
    const acl = new Parse.ACL();
    acl.setReadAccess(userId, true);
    coupon.setACL(acl);
    await coupon.save(null, master);
    await gift.save({ isIssued: true }, master);
  }
  return orderDetails.length;
}

// Matches on mobile or email, leaving out an empty one.
function either(className, mobile, email) {
  const queries = [];
  if (mobile) queries.push(new Parse.Query(className).equalTo('mobile', mobile));
  if (email) queries.push(new Parse.Query(className).equalTo('email', email));
  return queries.length ? Parse.Query.or(...queries) : null;
}

Parse.Cloud.afterSave(Parse.User, async request => {
  if (!request.original) await sendCode(request.object.id, request.object.get('mobile'));
});

Parse.Cloud.afterSave('OrderDetails', async request => {
  const gift = request.object;
  if (request.original || gift.get('isIssued')) return;
  const users = either(Parse.User, gift.get('mobile'), gift.get('email'));
  const receiver = users && (await users.equalTo('isMobileVerified', true).first(master));
  if (receiver) await issue(receiver.id, [gift]);
});

Parse.Cloud.define('verifyNumber', async request => {
  const { verificationCode, userId } = request.params;
  const verification = await new Parse.Query('Verification').equalTo('userId', userId).first(master);
  return !!verification && verification.get('code') === verificationCode;
});

Parse.Cloud.define('resendCode', async request => {
  const user = await getUser(request.params.userId);
  await sendCode(user.id, user.get('mobile'));
  return true;
});

Parse.Cloud.define('changeNumber', async request => {
  const { mobile, userId } = request.params;
  const user = await getUser(userId);
  await user.save({ mobile }, master);
  await sendCode(user.id, mobile);
  return true;
});

Parse.Cloud.define('checkUser', async request => {
  const { userId, mobile, email } = request.params;
  const gifts = either('OrderDetails', mobile, email);
  return gifts ? issue(userId, await gifts.equalTo('isIssued', false).find(master)) : 0;
});
